package dk.velberel.bnet.feed.model;

/**
 * A feed item that carries attachments.
 */
public interface IAttachmentFeedItem {
    /**
     * NewsFeedItem starts this as an empty array, so a feed without "Attachments" gives no
     * attachments.
     */
    FeedAttachment[] getAttachments();
}
