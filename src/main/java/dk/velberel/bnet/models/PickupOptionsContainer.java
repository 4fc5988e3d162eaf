package dk.velberel.bnet.models;

/**
 * The persons and buses that may pick up a child.
 */
public class PickupOptionsContainer {
    /**
     * The pick-up screen takes these as pickupPersons and the buses as pickupBuses.
     */
    public PickupPerson[] Proxies;
    public PickupBus[] Busses;
}
