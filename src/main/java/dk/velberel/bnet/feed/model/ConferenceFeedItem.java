/*
 * Holds a conference item built from JSON by Gson, exposes its attachments through the attachment
 * interface, and derives two views of its timeslots: the latest end time and the slots booked for
 * children in the shared Profile.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Conference
 * <p>
 * DTO class
 */

public class ConferenceFeedItem extends FeedItem implements Serializable, IAttachmentFeedItem {

    public int Id;
    @SerializedName("Attachments")
    public FeedAttachment[] attachments;
    public boolean EnableComments;
    public Timeslot[] Timeslots;

    @Override
    public FeedAttachment[] getAttachments() {
        return attachments;
    }

    /**
     * Keeps the slot with the latest SlotEnd seen so far and returns its end time, or null when
     * the array is empty.
     */
    public Date getLastTimeslot() {
        Timeslot val = null;
        for (Timeslot t : Timeslots) {
            if (val == null || val.SlotEnd.before(t.SlotEnd)) {
                val = t;
            }
        }
        return val != null ? val.SlotEnd : null;
    }

    /**
     * Collects occupied slots whose ChildId matches a child in the profile's child list; a slot is
     * added once per matching child, so duplicate ids in that list add it more than once.
     */
    public List<Timeslot> getMyTimeSlots() {
        ArrayList<Timeslot> val = new ArrayList<>();
        for (Timeslot t : Timeslots) {
            if (t.Occupied) {
                for (Child c : Profile.getInstance().getChildList()) {
                    if (c.id == t.ChildId) {
                        val.add(t);
                    }
                }
            }
        }
        return val;
    }
}
