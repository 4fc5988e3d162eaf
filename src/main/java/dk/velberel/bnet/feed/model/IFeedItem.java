package dk.velberel.bnet.feed.model;

/**
 * An entry of the feed; FeedItemFactory picks its class from the JSON "Type".
 */
public interface IFeedItem {
}
