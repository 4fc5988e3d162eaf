package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.feed.model.OverviewSubType;

/**
 * A check-in or check-out of a child, at the institution, on a trip or on a bus.
 */
public class NemTjekIndEntry extends OverviewSubType {

    /**
     * Gson matches these constant names against the JSON value, so renaming one breaks parsing of
     * Event.
     */
    public enum EventType {
        CheckedIn,
        CheckedOut,
        Returning,
        BusCheckIn,
        BusCheckOut
    }

    public EventType Event;
    public String BusName;
    public String TripName;
    public String Location;
}
