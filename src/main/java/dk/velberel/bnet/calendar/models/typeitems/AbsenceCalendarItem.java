package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.calendar.models.CalendarAbsenceType;

/**
 * A child's absence shown in the calendar.
 */
public class AbsenceCalendarItem extends BaseCalendarItem {
    /**
     * Null when the JSON has no absence type; AbsenceItemView then shows the vacation icon.
     */
    public CalendarAbsenceType AbsenceType;
}
