/*
 * Serializable badge totals: a list of per-child unread counts plus an unread NemPost count, which
 * is the only value with a setter.
 */
package dk.velberel.bnet.models.profile;

import java.io.Serializable;
import java.util.List;

/**
 * Data structure for parent badge counts.
 */
public class ParentBadgeCountModel implements Serializable {

	public List<ChildBadgeCountModel> Children;
	public int UnreadNemPostCount;

	/**
	 * Returns the stored list itself, which is null until it has been assigned.
	 */
	public List<ChildBadgeCountModel> getChildren() {
		return Children;
	}

	public int getUnreadNemPostCount() {
		return UnreadNemPostCount;
	}

	public void setUnreadNemPostCount(int unreadNemPostCount) {
		UnreadNemPostCount = unreadNemPostCount;
	}
}
