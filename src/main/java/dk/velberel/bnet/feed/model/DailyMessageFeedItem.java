package dk.velberel.bnet.feed.model;

/**
 * A daily message shown as a feed item; built in code from a calendar item.
 */
public class DailyMessageFeedItem extends FeedItem {
    /**
     * Filled in code; if read by Gson, its key would be the lowercase "message".
     */
    public String message;
}
