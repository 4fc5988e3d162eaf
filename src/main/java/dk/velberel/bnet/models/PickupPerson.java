package dk.velberel.bnet.models;

/**
 * A person allowed to pick a child up; Id -1 marks a person typed in by hand.
 */
public class PickupPerson extends GenericPickup {

    /**
     * Pass -1 as id for a name the parent typed in by hand.
     */
    public PickupPerson(String name, int id) {
        Name = name;
        Id = id;
    }
}
