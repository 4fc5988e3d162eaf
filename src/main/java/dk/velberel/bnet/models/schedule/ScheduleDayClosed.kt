/*
 * Gson-mapped closed day read from JSON keys Id, Name and Date, each nullable.
 */
package dk.velberel.bnet.models.schedule

import com.google.gson.annotations.SerializedName

import java.util.Date

class ScheduleDayClosed {
    @SerializedName("Id")
    var id: Int? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Date")
    var date: Date? = null
}
