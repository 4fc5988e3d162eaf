/*
 * Three-value enum naming when a birth happened: late, timely or early.
 */
package dk.velberel.bnet.indexcard.enums;

public enum BirthTime {
    Late,
    Timely,
    Early
}
