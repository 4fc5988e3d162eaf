/*
 * Holds one picker option: a non-null value plus an optional key and translation key, read by
 * Gson.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericFormPickerValue(
    @SerializedName("Key") val key: String?,
    @SerializedName("Value")  val value: String,
    @SerializedName("LokaliseKey")  val translationKey: String?
): Serializable
