/*
 * Common contract for pickup list entries, each reporting its kind and an id.
 */
package dk.velberel.bnet.pickup.models;

public interface IPickupItem extends Comparable {
    type getType();

    int getId();

    enum type {
        HEADER,
        DAY,
        PAGER
    }
}
