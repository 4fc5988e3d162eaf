package dk.velberel.bnet.models;

/**
 * A bus that can take a child home.
 */
public class PickupBus extends GenericPickup {
}
