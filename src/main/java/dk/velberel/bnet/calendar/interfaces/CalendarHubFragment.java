package dk.velberel.bnet.calendar.interfaces;

/**
 * A day, week or month page of the calendar hub, told by the hub when the filter or the data changed.
 */
public interface CalendarHubFragment {

    void filterChanged();

    void refreshHubFragment();

    /**
     * Called when the hub switches to this page.
     */
    void activatedFromHub();
}
