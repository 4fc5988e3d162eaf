/*
 * Carries the granting user id, grantee id, target object id and role type string for adding an
 * extra relation.
 */
package dk.velberel.bnet.models.usermanagement

class AddAdditionalRelationToUserRequest(
		val permissionGrantedBy: Int,
		val permissionGrantedTo: Int,
		val targetObjectId: Int,
		val userRoleType: String
)
