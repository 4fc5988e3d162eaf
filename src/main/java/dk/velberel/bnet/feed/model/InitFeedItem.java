package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;

/**
 * The first page of the feed, with stickies, notifications and what is registered ahead.
 */
public class InitFeedItem {
    public IFeedItem[] FeedItems;
    public StickyFeedItem[] StickyItems;
    public NotificationFeedItem[] NotificationItems;
    public int UnreadMailCount;
    @SerializedName("FutureRegistrations")
    public FutureRegistrations[] futureRegistrations;
}
