/*
 * Three-state answer enum, with Unknown beside plain yes and no.
 */
package dk.velberel.bnet.indexcard.enums;

public enum YesNoUnknown {
    Yes,
    No,
    Unknown,
}
