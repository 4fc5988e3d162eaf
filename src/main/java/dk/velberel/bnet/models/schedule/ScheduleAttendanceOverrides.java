package dk.velberel.bnet.models.schedule;

/**
 * A change of the attendance plan on one date.
 */
public class ScheduleAttendanceOverrides extends ScheduleDays {
    public int Id;
    /**
     * Only this date takes the changed times; other days keep the plan.
     */
    public java.util.Date Date;
}
