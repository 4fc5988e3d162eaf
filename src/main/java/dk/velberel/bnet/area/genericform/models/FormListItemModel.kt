/*
 * Describes one entry of a form list as Gson reads it; a missing MetaData or internalDrawableID
 * key leaves that property null.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FormListItemModel(
    @SerializedName("Id") val id: String,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("StatusIconKey") val statusIconKey: String,
    @SerializedName("MetaData") val metadata: String?,
    @SerializedName("internalDrawableID") val drawableIconID: Int?
): Serializable
