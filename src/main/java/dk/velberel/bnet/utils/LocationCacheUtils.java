package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

/**
 * Keeps, per location key (see LocationUtils), when the region was last entered and left and
 * when a notification was last shown for it.
 */
public class LocationCacheUtils {

    private static final String PREFS_NAME = "location_cache";
    private static final String ENTERED = "_entered";
    private static final String EXIT = "_exit";
    private static final String NOTIFICATION = "_notification";

    private static LocationCacheUtils instance;
    private final SharedPreferences prefs;

    private LocationCacheUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LocationCacheUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationCacheUtils(context);
        }
        return instance;
    }

    private Date getTime(String key) {
        long time = prefs.getLong(key, -1);
        return time < 0 ? null : new Date(time);
    }

    /**
     * Stores the current time as the moment the region was entered (or left) and, for an entry,
     * as the last notification time.
     */
    public void saveLocationTime(String key, boolean entered) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        if (entered) {
            editor.putLong(key + ENTERED, now).putLong(key + NOTIFICATION, now);
        } else {
            editor.putLong(key + EXIT, now);
        }
        editor.apply();
    }

    public Date getLocationEnteredTime(String key) {
        return getTime(key + ENTERED);
    }

    public Date getLocationExitTime(String key) {
        return getTime(key + EXIT);
    }

    public Date getLocationNotificationTime(String key) {
        return getTime(key + NOTIFICATION);
    }

    /**
     * Drops the times of every location whose key is not in keysToKeep.
     */
    public void cleanLocationSharedPreference(List<String> keysToKeep) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String stored : prefs.getAll().keySet()) {
            String key = stored.substring(0, stored.lastIndexOf('_'));
            if (!keysToKeep.contains(key)) {
                editor.remove(stored);
            }
        }
        editor.apply();
    }
}
