package dk.velberel.bnet.calendar.models;

/**
 * Types of a check in/out
 *
 */
public enum CheckInStatusType {
    /**
     * Order defines each value's ordinal, so keep existing values in place when adding.
     */
    CheckedOut,
    CheckedIn,
    BusCheckIn,
    BusCheckOut,
    ReturningFromTrip
}
