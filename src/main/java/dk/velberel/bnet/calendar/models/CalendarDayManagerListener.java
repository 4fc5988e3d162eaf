package dk.velberel.bnet.calendar.models;

/**
 * Told by CalendarDayManager when requested calendar days have been loaded, or could not be.
 */
public interface CalendarDayManagerListener {

    void requestedCalendarContentReady();

    /**
     * Called instead of the ready callback when loading fails.
     */
    void requestedCalendarContentFailed();
}
