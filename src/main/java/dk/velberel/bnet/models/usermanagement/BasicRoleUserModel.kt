/*
 * Holds a user's id, display name and role type, which Gson reads from the capitalized JSON keys
 * named in the annotations; Serializable so a whole instance can be passed between components.
 */
package dk.velberel.bnet.models.usermanagement

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BasicRoleUserModel(

		@SerializedName("ObjectId")
		val objectId: Int,

		@SerializedName("DisplayName")
		val displayName: String,

		@SerializedName("UserRoleType")
		val userRoleyType: String

) : Serializable
