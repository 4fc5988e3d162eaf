package dk.velberel.bnet.calendar.models;

/**
 * A child a calendar item is for.
 */
public class CalendarRecipient {
    public int Id;
    public String ProfileImageUrl;
    /**
     * Boxed, so it is null when the JSON leaves it out.
     */
    public Boolean HideFromOverview;
}
