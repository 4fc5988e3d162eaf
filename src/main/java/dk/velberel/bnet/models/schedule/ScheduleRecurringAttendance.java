package dk.velberel.bnet.models.schedule;

import java.util.Date;

/**
 * A rolling attendance plan: its weeks repeat from FromDate on.
 */
public class ScheduleRecurringAttendance {
    public Date FromDate;
    /**
     * There is no end date; the weeks keep repeating.
     */
    public ScheduleWeeks[] Weeks;
}
