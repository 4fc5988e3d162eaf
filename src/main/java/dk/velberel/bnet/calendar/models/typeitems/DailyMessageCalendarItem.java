package dk.velberel.bnet.calendar.models.typeitems;

/**
 * A daily message shown in the calendar.
 */
public class DailyMessageCalendarItem extends BaseCalendarItem {
    /**
     * No SerializedName, so the JSON key is "Message" exactly.
     */
    public String Message;
}
