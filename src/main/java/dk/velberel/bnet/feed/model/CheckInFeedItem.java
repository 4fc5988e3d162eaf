/*
 * Feed item for a check-in; the constructor tags it CheckIn and stores one child id that cannot
 * change afterwards.
 */
package dk.velberel.bnet.feed.model;

import java.io.Serializable;

public class CheckInFeedItem extends FeedItem implements Serializable {

    public final int mChildId;

    public CheckInFeedItem(int childId) {
        feedType = FeedItemType.CheckIn;
        mChildId = childId;
    }

    public int getChildId() {
        return mChildId;
    }
}
