/*
 * Holds two multipart key strings, filled by Gson from the JSON names in each SerializedName, and
 * is Serializable.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericformInputContractMetadata(
    @SerializedName("InputSignatureMultiPartKey") val inputSignatureMultipartKey: String,
    @SerializedName("InputImagesMultiPartKey")  val inputImagesMultipartKey: String
): Serializable
