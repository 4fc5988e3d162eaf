package dk.velberel.bnet.api

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Simple list response from the API.
 *
 * @property data The data represented by the list
 */
data class SimpleListResponse<T>(
        @SerializedName("Data") val data: List<T>
) : Serializable
