package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.feed.model.overview.HealthStatusModel;
import dk.velberel.bnet.feed.model.overview.HealthStatusType;

import java.text.SimpleDateFormat;

/**
 * A note from the institution on a child's meal, diaper, nap, temperature or a comment.
 */
public class HealthStatusCalendarItem extends BaseCalendarItem {
    public int ChildId;
    public HealthStatusType HealthStatusType;
    public HealthStatusModel.QualityType QualityType;
    public String SpecificInformation;
    public String Comment;

    /**
     * The time of the note, as HH:mm.
     */
    public String getTimeOfStatus() {
        // Formats in the device's default time zone; a note at 2:05 pm gives "14:05". A null
        // startDate throws.
        return new SimpleDateFormat("HH:mm").format(startDate);
    }
}
