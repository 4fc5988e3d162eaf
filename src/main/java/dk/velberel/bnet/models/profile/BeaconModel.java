package dk.velberel.bnet.models.profile;

import java.io.Serializable;
import java.util.UUID;

/**
 * A beacon placed at an institution.
 */
public class BeaconModel implements Serializable {
    public UUID Uuid;
    public String Name;
}
