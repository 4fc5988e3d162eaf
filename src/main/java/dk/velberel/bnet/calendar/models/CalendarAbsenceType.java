package dk.velberel.bnet.calendar.models;

/**
 * Types of an absence
 *
 */
public enum CalendarAbsenceType {
    /**
     * Values carry no explicit codes, so reordering them changes each value's ordinal.
     */
    DayOff,
    Illness,
    Unknown
}
