/*
 * Holds a file's id, extension and name, which Gson reads from the Id, Extension and FileName
 * keys.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericFormFile(
    @SerializedName("Id") val id: String,
    @SerializedName("Extension") val extension: String,
    @SerializedName("FileName") val fileName: String
): Serializable
