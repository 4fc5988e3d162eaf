/*
 * Represents one day as a calendar list entry, storing the date both as its own field and as the
 * inherited start date, with type Unknown.
 */
package dk.velberel.bnet.calendar.models.typeitems;

import dk.velberel.bnet.calendar.models.CalendarItemType;

import java.util.Date;

/**
 * Calender item for day separation
 *
 */
public class CalendarDayItem extends BaseCalendarItem {

    public final Date date;

    public CalendarDayItem (Date date) {
        this.date = date;
        this.startDate = date;
        this.itemType = CalendarItemType.Unknown;
    }

    public Date getDate() {
        return date;
    }
}
