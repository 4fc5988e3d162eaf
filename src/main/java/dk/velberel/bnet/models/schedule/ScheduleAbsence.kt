/*
 * Gson-mapped absence with optional id, start and end dates; absenceType starts as Unknown when
 * the JSON has no AbsenceType key.
 */
package dk.velberel.bnet.models.schedule

import com.google.gson.annotations.SerializedName

import java.util.Date

class ScheduleAbsence {
    @SerializedName("Id")
    var Id: Int? = null

    @SerializedName("EndDate")
    var endDate: Date? = null

    @SerializedName("StartDate")
    var startDate: Date? = null

    @SerializedName("AbsenceType")
    var absenceType: AbsenceType = AbsenceType.Unknown
}
