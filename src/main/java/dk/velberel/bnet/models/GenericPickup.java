package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * Who or what picks a child up: a person or a bus.
 */
public class GenericPickup implements Serializable {
    /**
     * The id as sent by the server; a hand-typed PickupPerson has -1.
     */
    public int Id;
    public String Name;

    public int getId() {
        return Id;
    }
}
