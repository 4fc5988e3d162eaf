package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * A news item from the institution.
 */
public class NewsFeedItem extends FeedItem implements IAttachmentFeedItem {
    @SerializedName("Attachments")
    public FeedAttachment[] attachments;

    @Override
    public FeedAttachment[] getAttachments() {
        return attachments;
    }
}
