/*
 * Static names of shared-preferences files, and the bounds for latitude, longitude and geofence
 * radius.
 */
package dk.velberel.bnet.geofence;

public class Constants {
    public static class SharedPrefs {
        /**
         * Preferences file in which each geofence is stored as JSON under its id; the controller
         * and intent service both read it.
         */
        public static String GEOFENCES = "SHARED_PREFS_GEOFENCES";
        public static String LOCATION_STATUS = "SHARED_PREFS_LOCATION_TIME_STATUS";
    }

    public static class Geometry {
        public static double MinLatitude = -90.0d;
        public static double MaxLatitude = 90.0d;
        public static double MinLongitude = -180.0d;
        public static double MaxLongitude = 180.0d;
        public static double MinRadius = 0.01d;
        public static double MaxRadius = 20.0d;
    }
}
