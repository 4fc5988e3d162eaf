/*
 * Four absence categories, None, Illness, DayOff and Unknown, with no attached behavior.
 */
package dk.velberel.bnet.models.invoice;

public enum InvoiceAbsenceTypes {
    None,
    Illness,
    DayOff,
    Unknown
}
