package dk.velberel.bnet.utils;

import dk.velberel.bnet.models.profile.BeaconModel;

/**
 * Keys under which location events of a child's institution are kept.
 */
public class LocationUtils {

    public static String getGeofenceKey(int childId, int institutionId) {
        return "geofence_" + childId + "_" + institutionId;
    }

    public static String getBeaconModelKey(BeaconModel beacon) {
        return "beacon_" + beacon.Uuid;
    }
}
