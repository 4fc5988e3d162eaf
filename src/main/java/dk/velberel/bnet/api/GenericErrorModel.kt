package dk.velberel.bnet.api

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A model of a generic error.
 *
 * @property title The title
 * @property message The description
 */
data class GenericErrorModel(
        @SerializedName("Title") val title: String,
        @SerializedName("Message") val message: String
) : Serializable
