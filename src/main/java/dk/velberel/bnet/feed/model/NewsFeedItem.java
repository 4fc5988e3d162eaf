/*
 * Gson model of a news feed entry that adds attachments, which default to an empty array when the
 * JSON has none.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * A news item from the institution.
 */
public class NewsFeedItem extends FeedItem implements IAttachmentFeedItem {
    @SerializedName("Attachments")
    public FeedAttachment[] attachments = new FeedAttachment[0];

    @Override
    public FeedAttachment[] getAttachments() {
        return attachments;
    }
}
