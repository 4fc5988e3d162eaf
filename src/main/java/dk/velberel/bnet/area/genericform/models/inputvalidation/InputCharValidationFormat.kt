package dk.velberel.bnet.area.genericform.models.inputvalidation

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Holds the validation rule for a single character position of a field.
 * <CharIndex>, <CharInputType> and <CharActionType> are mandatory fields.
 * <InsertChar> is not.
 *
 * For instance, inserting a '-' at a fixed position could be described with the following object:
 *
 * {
 *  "CharIndex":5
 *  "CharInputType":"NonNumeric"
 *  "CharActionType":"Insert"
 *  "InsertChar":"-"
 * }
 * */
data class InputCharValidationFormat(
    @SerializedName("CharIndex") val charIndex: Int,
    @SerializedName("CharInputType") val charInputIndex: CharInputType,
    @SerializedName("CharActionType") val charActionType : CharActionType,
    @SerializedName("InsertChar") val insertChar: String?,
) : Serializable
