package dk.velberel.bnet.models.profile;

import java.io.Serializable;
import java.util.List;

/**
 * Data strucuture to hold information about the location of the institution a child belongs to.
 */
public class Institution implements Serializable {
	public int InstitutionId;
	public List<BeaconModel> Beacons;
	public double Latitude;
	public double Longitude;
}
