/*
 * Holds app-wide state for the process: a static reference to the running Application, the
 * language read from preferences at start-up, the additional module ids, the institutions the user
 * is currently in, and static per-child maps of geofence and beacon presence. onCreate must run
 * before getInstance or getAppContext is used, since both read the instance it sets. The child
 * maps are reset together by initLocationListsWithChildren and then updated one child at a time.
 */
package dk.velberel.bnet.api;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import dk.velberel.bnet.models.profile.Child;

/**
 * The app's Application: the chosen language, the menu ids of the additional modules, and the
 * check-in presence (geofence and beacon) of each child.
 */
public class ApplicationContext extends Application {
    private static ApplicationContext instance;

    private static boolean activityVisible;
    /**
     * Child id to whether the child is inside its geofence; ids never put here read as false
     * through getChildGeofencingStatus.
     */
    private static final Map<Integer, Boolean> childGeofencingStatus = new HashMap<>();
    private static final Map<Integer, Boolean> childBeaconStatus = new HashMap<>();
    /** When each geofence (key from LocationUtils.getGeofenceKey) was last entered or left. */
    private static final Map<String, Long> geofenceEnteredTimes = new HashMap<>();
    private static final Map<String, Long> geofenceExitedTimes = new HashMap<>();

    private final List<Integer> addtionModules = new ArrayList<>();
    /**
     * A set, so adding an institution twice or removing one that is not present changes nothing.
     */
    private final Set<Integer> currentInstitutions = new HashSet<>();
    private Locale locale;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The language picked in the settings ("pref_locale"), else the device's.
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_locale", null);
        // A stored value such as "da_DK" goes through toLocale; with nothing stored the device
        // default is used.
        locale = language != null ? toLocale(language) : Locale.getDefault();
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws a NullPointerException if called before onCreate has set the instance.
        return instance.getApplicationContext();
    }

    public Locale getLocale() {
        return locale;
    }

    /** @param language a language code such as "da" or "en", optionally with a country ("da-DK"). */
    public void updateLocale(String language) {
        locale = toLocale(language);
    }

    private static Locale toLocale(String language) {
        // forLanguageTag splits only on hyphens, so underscores are turned into hyphens first and
        // "da_DK" and "da-DK" give the same locale.
        return Locale.forLanguageTag(language.replace('_', '-'));
    }

    public List<Integer> getAddtionModules() {
        return addtionModules;
    }

    public void addCurrentInstitution(int institutionId) {
        currentInstitutions.add(institutionId);
    }

    public void removeCurrentInstitution(int institutionId) {
        currentInstitutions.remove(institutionId);
    }

    public boolean isInInstitution(int institutionId) {
        return currentInstitutions.contains(institutionId);
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /** Starts every child outside its geofence and beacon range. */
    public static void initLocationListsWithChildren(List<Child> children) {
        // Clearing first drops children that are no longer in the list, so afterwards only the
        // given children have entries, all set to false.
        childGeofencingStatus.clear();
        childBeaconStatus.clear();
        for (Child child : children) {
            childGeofencingStatus.put(child.id, false);
            childBeaconStatus.put(child.id, false);
        }
    }

    public static void addChildGeofencingStatus(int childId, boolean inside) {
        childGeofencingStatus.put(childId, inside);
    }

    public static void addChildBeaconStatus(int childId, boolean inRange) {
        childBeaconStatus.put(childId, inRange);
    }

    public static boolean getChildGeofencingStatus(int childId) {
        // Boolean.TRUE.equals turns a missing entry (null) into false, so an unknown child id
        // counts as outside.
        return Boolean.TRUE.equals(childGeofencingStatus.get(childId));
    }

    public static boolean getChildBeaconStatus(int childId) {
        return Boolean.TRUE.equals(childBeaconStatus.get(childId));
    }

    public static void addGeofencingTime(String geofenceKey, boolean entered) {
        (entered ? geofenceEnteredTimes : geofenceExitedTimes).put(geofenceKey, System.currentTimeMillis());
    }
}
