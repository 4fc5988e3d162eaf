/*
 * Keeps app-wide state in one shared instance. This covers the absence and future-message flags,
 * post addresses, and per-institution caches of opening hours, pickup persons and pickup buses
 * keyed by institution id. loadLoginData starts a login step that makes sure a Firebase
 * notification token is stored or sent to the server, then reports completion through
 * OnLoadListener. The maps are plain HashMaps that the clear methods replace wholesale.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.profile.Profile;

import java.util.HashMap;
import java.util.Map;

public class AppCacheUtils {
    public final Context mContext;

    /**
     * Created lazily by getInstance and not reset anywhere in this class.
     */
    public static AppCacheUtils self;
    public boolean futureMessages = false;
    public boolean illnessAbsense = false;
    public boolean vacationAbsense = false;
    public PostAddress[] postAddresses;
    public int checkInInstitutionId = 0;
    public Map<Integer, InstitutionOpeningHours> openingHours = new HashMap<>();
    public Map<Integer, PickupPerson[]> pickupPersons = new HashMap<>();
    public Map<Integer, PickupBus[]> pickupBuses = new HashMap<>();

    public interface OnLoadListener {
        void doneLoading(boolean isCached);
    }

    public AppCacheUtils(Context context) {
        this.mContext = context;
    }

    private void checkNotificationToken(final OnLoadListener loadListener, final boolean isFromNemId) {
        // Without Google Play Services, no token is fetched or uploaded and the listener is told
        // straight away.
        if (!ViewUtils.isGooglePlayServicesAvailable(mContext)) {
            getCurrentAbsense(loadListener, isFromNemId);
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String token = null;
        // When no token is stored yet, a token is fetched and stored but not uploaded here; the
        // upload happens on a later call, once the stored token is found.
        if (prefs.getString("firebaseToken", null) == null) {
            //Get new token
            token = FirebaseInstanceId.getInstance().getToken();
            String msg = "Firebase token in BNet: " + token;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("firebaseToken", token);
            editor.commit();
            getCurrentAbsense(loadListener, isFromNemId);
        } else {
            //Upload token to server
            token = prefs.getString("firebaseToken", null);
            VolleyFeedHandles handles = new VolleyFeedHandles(mContext);
            handles.postNotificationToken(token, Profile.getInstance().id, new NetworkListener<String>() {
                @Override
                public void acceptResponse(String response) {
                    // Only a successful upload sets hasFirebaseTokenRefreshed to false; on error
                    // the flag is left as it was.
                    prefs.edit().putBoolean("hasFirebaseTokenRefreshed", false).commit();
                    getCurrentAbsense(loadListener, isFromNemId);
                }

                @Override
                public void onError(String error, int responseCode) {
                    // An upload failure does not block login; the listener is still called.
                    getCurrentAbsense(loadListener, isFromNemId);
                }
            });
        }
    }

    private void getCurrentAbsense(final OnLoadListener loadListener, boolean isFromNemId) {
        // The isFromNemId value is passed on as the listener's isCached argument.
        loadListener.doneLoading(isFromNemId);
    }

    public static AppCacheUtils getInstance(Context context) {
        // The first caller's Context is kept for good; contexts passed later are ignored.
        if(self == null) {
            self = new AppCacheUtils(context);
        }
        return self;
    }

    public void setIllnessAbsense(boolean value) {
        illnessAbsense = value;
    }

    public void setVacationAbsense(boolean value) {
        vacationAbsense = value;
    }

    public boolean hasIllnessAbsense() {
        return illnessAbsense;
    }

    public boolean hasVacationAbsense() {
        return vacationAbsense;
    }

    public void loadLoginData(final OnLoadListener listener, boolean isFromNemId) {
        checkNotificationToken(listener, isFromNemId);
    }

    public void setFutureDailyMessages(boolean hasFutureMessages) {
        this.futureMessages = hasFutureMessages;
    }

    public boolean hasFutureMessages() {
        return this.futureMessages;
    }

    public void setPostAddresses(PostAddress[] adresses) {
        postAddresses = adresses;
    }

    public PostAddress[] getPostAddresses() {
        return postAddresses;
    }

    public void clearOpeningHours() {
        // Replaces the map instead of emptying it, so anyone still holding the old public map
        // keeps seeing its entries.
        this.openingHours = new HashMap<>();
    };

    public void clearPickupPersons() {
        this.pickupPersons = new HashMap<>();
    }

    public void clearPickupBuses() {
        this.pickupBuses = new HashMap<>();
    }

    public InstitutionOpeningHours getOpeningHours(Integer institutionId) {
        return openingHours.get(institutionId);
    }

    public void putOpeningHours(Integer key, InstitutionOpeningHours value) {
        openingHours.put(key, value);
    }

    /**
     * The int key is boxed to Integer, matching keys stored by putPickupPersons; an unknown id
     * returns null.
     */
    public PickupPerson[] getPickupPersons(int institutionId) {
        return pickupPersons.get(institutionId);
    }

    public void putPickupPersons(int key, PickupPerson[] value) {
        pickupPersons.put(key, value);
    }

    public PickupBus[] getPickupBuses(int institutionId) {
        return pickupBuses.get(institutionId);
    }

    public void putPickupBusses(int key, PickupBus[] value) {
        pickupBuses.put(key, value);
    }
}
