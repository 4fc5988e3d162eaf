/*
 * Three access levels; ordinal() follows the declared order None, Room, Full, so reordering them
 * changes the ordinals.
 */
package dk.velberel.bnet.models.settings;

public enum AccessLevel {
	None,
	Room,
	Full
}
