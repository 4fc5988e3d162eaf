/*
 * Three text categories, Rules, Help and Contact, with no attached behavior.
 */
package dk.velberel.bnet.models.nemplads;

public enum TextTypes {
    Rules,
    Help,
    Contact
}
