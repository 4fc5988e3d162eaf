/*
 * Absence kinds for a schedule; ScheduleAbsence starts with Unknown by default.
 */
package dk.velberel.bnet.models.schedule

enum class AbsenceType {
    Illness,
    DayOff,
    Unknown
}
