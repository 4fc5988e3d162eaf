/*
 * Holds a shared set of absences and closing days, supplied by callers, and answers per-date
 * questions against them. Every query scans its array from the start and compares days with
 * DateUtil.isSameDay. For absences only startDate is compared. Both setters must run before any
 * query, because reading an unset lateinit array throws UninitializedPropertyAccessException.
 */
package dk.velberel.bnet.fragments.pickup

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import dk.velberel.bnet.R
import dk.velberel.bnet.models.schedule.AbsenceType
import dk.velberel.bnet.models.schedule.ScheduleAbsence
import dk.velberel.bnet.models.schedule.ScheduleDayClosed
import dk.velberel.bnet.utils.NBToolbox.DateUtil

import java.util.Date

class AttendanceManager {

    private lateinit var absences: Array<ScheduleAbsence>
    private lateinit var closingDays: Array<ScheduleDayClosed>

    companion object {
        // The shared instance is built on first access, since both the lazy delegate and the
        // HOLDER object defer construction until then.
        val instance: AttendanceManager by lazy { HOLDER.INSTANCE }
    }

    object HOLDER {
        val INSTANCE = AttendanceManager()
    }

    fun setAbsences(absences: Array<ScheduleAbsence>) {
        this.absences = absences
    }

    fun setClosingDays(closingDays: Array<ScheduleDayClosed>) {
        this.closingDays = closingDays
    }

    fun isDayClosingDay(date: Date): Boolean {
        for (closedDay in this.closingDays) {
            if (DateUtil.isSameDay(closedDay.date, date)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the type of the first absence, in array order, that starts on the given day. Only
     * startDate is checked, so a later day inside an absence gives Unknown, as does an empty
     * array.
     */
    fun absenceTypeForDay(date: Date): AbsenceType {
        for(absence in absences) {
            if(DateUtil.isSameDay(absence.startDate, date)) {
                return absence.absenceType
            }
        }
        return AbsenceType.Unknown
    }

    /**
     * A closing day wins over any absence. Otherwise the first absence starting that day with type
     * Illness or DayOff picks the icon. A matching absence of another type is skipped and the scan
     * goes on. Null means no icon.
     */
    fun getDayStateIcon(date: Date, context: Context): Drawable? {
        // Closing day has highest prio
        for(closedDay in this.closingDays) {
            if (DateUtil.isSameDay(closedDay.date, date)) {
                return ContextCompat.getDrawable(context, R.drawable.attendance_absence_closingday)
            }
        }

        for(absence in absences) {
            if(DateUtil.isSameDay(absence.startDate, date)) {
                if(absence.absenceType == AbsenceType.Illness) {
                    return ContextCompat.getDrawable(context, R.drawable.attendance_absence_sick)
                }
                if(absence.absenceType == AbsenceType.DayOff) {
                    return ContextCompat.getDrawable(context, R.drawable.attendance_absence_vacation)
                }
            }
        }
        return null
    }
}
