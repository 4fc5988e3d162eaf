/*
 * Describes one form field as Gson reads it from the JSON keys in its annotations; being
 * Serializable lets a GenericForm that holds it be serialized whole.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat

import java.io.Serializable

/**
 * isRequired is the only var, so it can change after parsing, and because this is a data class
 * that change alters equals and hashCode.
 */
data class GenericFormField(
    @SerializedName("FieldType") val fieldType: GenericFormFieldType,
    @SerializedName("MultiPartKey") val multiPartKey: String?,
    @SerializedName("MimeType") val mimeType: String?,
    @SerializedName("DisplayName") val displayName: String?,
    @SerializedName("IsReadOnly") val isReadOnly: Boolean,
    @SerializedName("IsRequired") var isRequired: Boolean?,
    @SerializedName("DefaultValue") val defaultValue: String?,
    @SerializedName("DropDownValues") val dropDownValues: List<GenericFormPickerValue>?,
    @SerializedName("ValidationPattern") val validationPattern: InputFieldValidationFormat?,
    @SerializedName("LokaliseKey") val translationKey: String?,
    @SerializedName("MetaData") val metadata: String?
) : Serializable
