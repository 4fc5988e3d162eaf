package dk.velberel.bnet.models.schedule;

import java.util.Calendar;
import java.util.Date;

/**
 * An attendance plan for a period: its weeks repeat from FromDate to ToDate.
 */
public class SchedulePeriod {
    public Date FromDate;
    public Date ToDate;
    public ScheduleWeeks[] Weeks;

    /**
     * A new calendar on each call, so changing it leaves FromDate as it is.
     */
    public Calendar getFromDateCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(FromDate);
        return calendar;
    }

    /**
     * A new calendar on each call, so changing it leaves ToDate as it is.
     */
    public Calendar getToDateCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ToDate);
        return calendar;
    }
}
