/*
 * Holds one portfolio entry, with Gson mapping each JSON key, such as Id or PdfGenerated, onto a
 * property; the class is Serializable.
 */
package dk.velberel.bnet.area.portfolio

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class Portfolio (
    @SerializedName("Id")
    val fileId: String,
    @SerializedName("ChildId")
    val childId: Int,
    @SerializedName("Title")
    val title: String,
    @SerializedName("Description")
    val portfolioDescription: String,
    @SerializedName("PdfGenerated")
    val generationDate: Date
): Serializable
