package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A single multipart section, made of a key, a value and the value's mime type
 */
open class MultipartSection(
    @SerializedName("Key") val key: String,
    @SerializedName("Value") val value: String,
    @SerializedName("MimeType") val mimeType: String,
) : Serializable
