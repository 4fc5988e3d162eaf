/*
 * Plain data holder for one user's schedule: attendance periods, overrides, recurring attendance,
 * absences, pickup buses and persons, and closed days. Each field is null until assigned.
 */
package dk.velberel.bnet.models.schedule;

import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;

public class Schedule {
	public int Id;
	public int UserId;
	public SchedulePeriod[] AttendancePeriods;
	public ScheduleAttendanceOverrides[] AttendanceOverrides;
	public ScheduleRecurringAttendance RecurringAttendance;
    public ScheduleAbsence[] Absences;
    public PickupBus[] BusList;
    public PickupPerson[] PickupPersonList;
	public ScheduleDayClosed[] DaysClosed;
}
