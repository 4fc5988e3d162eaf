package dk.velberel.bnet.calendar.models.typeitems;

import java.util.Calendar;
import java.util.Date;

/**
 * The heading of a day in the week list; built in code.
 */
public class SectionCalendarItem extends BaseCalendarItem {
    /**
     * Must be set before sorting, since getSortDate throws on null.
     */
    public Date dateForHeader;

    /**
     * The start of the header's day, so the header comes before every item of that day whatever
     * time of day its date carries.
     */
    @Override
    protected Date getSortDate() {
        // Midnight in the default time zone: 14:30 on a day gives 00:00 that day. An item starting
        // exactly at midnight ties with the header.
        Calendar day = Calendar.getInstance();
        day.setTime(dateForHeader);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }
}
