/*
 * Translation result where JSON translatedText maps to translation and detectedLanguageCode maps
 * to detectedLanguage.
 */
package dk.velberel.bnet.models.translation

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TranslationResponse (
        @SerializedName("translatedText") val translation: String,
        @SerializedName("detectedLanguageCode") val detectedLanguage: String
) : Serializable
