package dk.velberel.bnet.calendar.models;

/**
 * Told when the calendar days of a week have been loaded.
 */
public interface CalendarWeekManagerListener {

    /**
     * There is no failure callback here, unlike CalendarDayManagerListener.
     */
    void requestedCalendarWeekContentReady();
}
