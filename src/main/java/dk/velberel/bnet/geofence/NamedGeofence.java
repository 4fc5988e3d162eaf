/*
 * Data record for one geofence, stored as Gson JSON keyed by id; the id becomes the Play services
 * request id, linking transition events back to records.
 */
package dk.velberel.bnet.geofence;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;

import dk.velberel.bnet.models.profile.Child;

public class NamedGeofence implements Comparable {
    public String name;
    public double latitude;
    public double longitude;
    public float radius;
    public String id;
    public Child child;

    public NamedGeofence() {
    }

    @Override
    public int compareTo(@NonNull Object o) {
        int compareTo;

        NamedGeofence otherNamedGeofence = (NamedGeofence) o;
        // Orders by name alone; a null name throws NullPointerException.
        compareTo = name.compareTo(otherNamedGeofence.name);

        return compareTo;
    }

    public Geofence geofence() {
        // Never-expiring circle of radius metres; dwell fires after 2000 ms inside.
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT |
                        Geofence.GEOFENCE_TRANSITION_DWELL)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(2000)
                .build();
    }
}
