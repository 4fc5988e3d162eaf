/*
 * Names the user role kinds; Unknown is declared first, so it has ordinal zero.
 */
package dk.velberel.bnet.models.usermanagement

enum class UserRoleType {
	Unknown,
	Child,
	Parent,
	Employee,
	Relative
}
