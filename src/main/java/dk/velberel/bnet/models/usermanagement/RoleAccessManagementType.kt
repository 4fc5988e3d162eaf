/*
 * Two constants that tell child access apart from user role access management.
 */
package dk.velberel.bnet.models.usermanagement

enum class RoleAccessManagementType {
	CHILD_ACCESS,
	USER_ROLE_ACCESS
}
