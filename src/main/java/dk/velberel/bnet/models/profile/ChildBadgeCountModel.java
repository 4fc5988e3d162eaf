/*
 * Serializable holder for one child object's unread message count; ParentBadgeCountModel keeps a
 * list of these.
 */
package dk.velberel.bnet.models.profile;

import java.io.Serializable;

/**
 * Data structure for child badge counts.
 */
public class ChildBadgeCountModel implements Serializable {

	public int ChildObjectId;
	public int UnreadMessagesCount;

	public int getChildObjectId() {
		return ChildObjectId;
	}

	public int getUnreadMessagesCount() {
		return UnreadMessagesCount;
	}

	/**
	 * The count can be changed but the child object id has no setter.
	 */
	public void setUnreadMessagesCount(int unreadMessagesCount) {
		UnreadMessagesCount = unreadMessagesCount;
	}
}
