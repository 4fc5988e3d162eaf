package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.translation.Translated;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Base of every item shown in the feed.
 */
public class FeedItem implements IFeedItem, Serializable {
    @SerializedName("Type")
    public FeedItemType feedType;
    @SerializedName("Title")
    public String title;
    @SerializedName("Teaser")
    public String teaser;
    /** HTML */
    @SerializedName("Content")
    public String content;
    /**
     * A primitive, so it reads as false when the JSON leaves it out.
     */
    @SerializedName("HasMore")
    public boolean hasMore;
    @SerializedName("PublishDate")
    public Date publishDate;
    /**
     * Null, not empty, when the JSON has no MediaItems.
     */
    @SerializedName("MediaItems")
    public List<MediaItem> mediaItems;
    /**
     * Null when the JSON omits it; its elements are primitive ints and cannot be null.
     */
    @SerializedName("RecipientUserIds")
    public int[] recipientUserIds;

    /** Text the app adds below the content, e.g. a meal plan. */
    public String additionalContent;
    /** The child the feed was filtered on when the item was loaded. */
    public int preferedUserId;
    /** The translation of title and content, once asked for; not serialized. */
    public transient Translated translated;

    public FeedItemType getFeedType() {
        return feedType;
    }

    public void setFeedItemType(FeedItemType feedType) {
        this.feedType = feedType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored Date itself, so a caller changing it changes the item.
     */
    public Date getPublishDate() {
        return publishDate;
    }
}
