/*
 * Describes a full user with personal details, a Gender enum and optional login credentials,
 * filled by Gson from the capitalized JSON keys in the annotations.
 */
package dk.velberel.bnet.models.usermanagement

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class RoleUserModel(

		@SerializedName("ObjectId")
		val objectId: Long,

		@SerializedName("FirstName")
		val firstName: String,

		@SerializedName("LastName")
		val lastName: String,

		@SerializedName("DisplayName")
		val displayName: String,

		@SerializedName("Email")
		val email: String,

		@SerializedName("PhoneNumber")
		val phoneNumber: String,

		@SerializedName("Birthday")
		val birthday: Date,

		@SerializedName("Gender")
		val gender: Gender,

		@SerializedName("RoleType")
		val roleType: String,

		@SerializedName("LoginCredentials")
		val loginCredentials: RoleUserLoginCredentialsModel?

) : Serializable {
	/**
	 * Declared in the body, so data-class equals, hashCode, copy and toString ignore it; it starts
	 * false and can change afterwards.
	 */
	var hasAccess: Boolean = false
}
