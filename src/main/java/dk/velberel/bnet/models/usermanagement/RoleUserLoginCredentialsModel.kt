/*
 * Username and password pair, filled by Gson from the Username and Password JSON keys and
 * Serializable.
 */
package dk.velberel.bnet.models.usermanagement

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RoleUserLoginCredentialsModel(
		@SerializedName("Username")
		val username: String,
		@SerializedName("Password")
		val password: String
) : Serializable
