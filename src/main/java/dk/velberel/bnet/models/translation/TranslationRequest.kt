/*
 * Pairs the text with a language code, serialized under the JSON keys text and languageCode.
 */
package dk.velberel.bnet.models.translation

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TranslationRequest (
        @SerializedName("text") val text: String,
        @SerializedName("languageCode") val languageCode: String
) : Serializable
