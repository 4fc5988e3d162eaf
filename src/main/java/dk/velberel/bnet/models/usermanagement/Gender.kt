/*
 * Lists the gender values; Unknown is declared first, so it has ordinal zero.
 */
package dk.velberel.bnet.models.usermanagement

enum class Gender {
	Unknown, Male, Female
}
