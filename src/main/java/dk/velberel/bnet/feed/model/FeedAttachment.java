package dk.velberel.bnet.feed.model;

/**
 * An attachment of a feed item.
 */
public class FeedAttachment extends BaseAttachment {
}
