package dk.velberel.bnet.calendar.models;

/**
 * An enum of all types of calendar items
 *
 *
 */
public enum CalendarItemType {
    /**
     * The adapter uses ordinal() as the view type and maps it back through values(), so reordering
     * or inserting values changes which layout each type gets.
     */
    Activity,
    Invitation,
    Diary,
    MealPlan,
    Playdate,
    SleepRegistration,
    CheckinStatus,
    ParentDialog,
    Absence,
    DailyMessage,
    HealthStatus,
    SectionHeader,
    InstitutionHoliday,
    WorkHours,
    Unknown
}
