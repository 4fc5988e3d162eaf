package dk.velberel.bnet.feed.model;

import java.util.Date;
import java.util.List;

/**
 * One day of the feed's calendar with its events.
 */
public class CalendarItem {
    /**
     * No SerializedName, so the JSON keys are the lowercase field names.
     */
    public Date date;
    public List<String> events;
}
