/*
 * Pairs a display name with a role type string, both read by Gson from capitalized JSON keys;
 * Serializable.
 */
package dk.velberel.bnet.models.usermanagement

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TranslatedUserRoleTypeModel(
		@SerializedName("DisplayName")
		val displayName: String,

		@SerializedName("UserRoleType")
		val userRoleyType: String
) : Serializable
