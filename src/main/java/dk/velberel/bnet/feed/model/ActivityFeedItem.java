/*
 * Gson model of an activity feed entry that adds to the FeedItem fields its times, the parents'
 * replies, comment and participant-limit settings, and attachments.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An activity parents are invited to, with their replies.
 */
public class ActivityFeedItem extends FeedItem implements IAttachmentFeedItem {
    public int ActivityId;
    @SerializedName("StartTime")
    public Date startTime;
    @SerializedName("EndTime")
    public Date endTime;
    public Replies[] Replies;
    @SerializedName("EnableComments")
    public boolean enableComments;
    public boolean EnableParticipantCount;
    @SerializedName("MaxParticipantCount")
    public int maxParticipantCount;
    @SerializedName("ParticipantSpotsLeft")
    public int participantSpotsLeft;
    /**
     * Starts as an empty array, so getAttachments returns no attachments when the JSON lacks the
     * field; an explicit JSON null still replaces it with null.
     */
    @SerializedName("Attachments")
    public FeedAttachment[] attachments = new FeedAttachment[0];

    @Override
    public FeedAttachment[] getAttachments() {
        return attachments;
    }
}
