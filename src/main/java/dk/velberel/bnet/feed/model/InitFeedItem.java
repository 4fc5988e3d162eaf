package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;

import java.util.List;

/**
 * The feed's first page: its items with the stickies, the playdate notifications, the unread mail
 * count and, per child, what is registered ahead.
 */
public class InitFeedItem {
    public IFeedItem[] FeedItems;
    public StickyFeedItem[] StickyItems;
    public NotificationFeedItem[] NotificationItems;
    public int UnreadMailCount;
    /**
     * The JSON key is "FutureRegistrations"; the annotation lets the field keep a lower-case name.
     */
    @SerializedName("FutureRegistrations")
    public List<FutureRegistrations> futureRegistrations;
}
