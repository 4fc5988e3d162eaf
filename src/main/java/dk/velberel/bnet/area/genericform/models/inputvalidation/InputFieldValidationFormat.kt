package dk.velberel.bnet.area.genericform.models.inputvalidation

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Holds validation settings for an EditTextView's text
 *
 * The <InputCharValidationFormats> is an optional list of elements of type [InputCharValidationFormat]
 * describing single character positions of the text
 *
 * */
data class InputFieldValidationFormat(
    @SerializedName("SuccessfulValidationColor") val successfulValidationColor: String?,
    @SerializedName("FailedValidationColor") val failedValidationColor : String?,
    @SerializedName("MinLength") val minLength : Int?,
    @SerializedName("MaxLength") val maxLength : Int?,
    @SerializedName("InsertPrefix") val insertPrefix: String?,
    @SerializedName("InsertSuffix") val insertSuffix : String?,
    @SerializedName("InputCharValidationFormats") val inputCharValidationFormats : List<InputCharValidationFormat>?
) : Serializable
