package dk.velberel.bnet.models.profile;

import java.io.Serializable;
import java.util.UUID;

/** A beacon at a child's institution (Institution.Beacons). */
public class BeaconModel implements Serializable {
	/**
	 * The UUID the beacon broadcasts to identify itself.
	 */
	public UUID Uuid;
	public String Name;
}
