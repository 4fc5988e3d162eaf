/*
 * Request that pairs granting and target ids with a full RoleUserModel as the grantee, instead of
 * a bare id.
 */
package dk.velberel.bnet.models.usermanagement

class CreateUserRoleRequest(
		val permissionGrantedBy: Int,
		val permissionGrantedTo: RoleUserModel,
		val targetObjectId: Int
)
