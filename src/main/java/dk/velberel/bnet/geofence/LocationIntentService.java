/*
 * Handles the geofence transition events that Play services send through the PendingIntent the
 * controller registers. Enter and dwell are both treated as entering, and exit as leaving. For
 * each triggering geofence id it searches the stored geofences in the GEOFENCES preferences file.
 * When the matching geofence has a child with an institution, it updates the application's set of
 * current institutions and broadcasts the transition and institution id under the update action.
 * Errors are only logged.
 */
package dk.velberel.bnet.geofence;

import common.util.debug.log.DebugLogger;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import dk.velberel.bnet.api.ApplicationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationIntentService extends IntentService {
    public final String TAG = LocationIntentService.class.getName();

    /**
     * Broadcast action of every transition message; receivers must filter on this exact string.
     */
    public static String update = "LOCATIONUPDATE";

    public SharedPreferences prefs;
    public Gson gson;

    /**
     * Dwell events are folded into ENTER, so receivers only ever see these two values.
     */
    public enum Transition {
        ENTER, EXIT;
    }

    public LocationIntentService() {
        super("LocationIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Preferences and Gson are set up again for each intent, because this method runs on the
        // worker thread once for every queued intent.
        prefs = getApplicationContext().getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE);
        gson = new Gson();

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                onError(geofencingEvent.getErrorCode());
            } else {
                int transition = geofencingEvent.getGeofenceTransition();
                DebugLogger.log("location service: ", transition);

                // Any other transition value is dropped without logging.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                        transition == Geofence.GEOFENCE_TRANSITION_DWELL ||
                        transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    List<String> geofenceIds = new ArrayList<>();

                    for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                        geofenceIds.add(geofence.getRequestId());
                    }

                    if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        onEnteredGeofences(geofenceIds);
                    } else {
                        onExitGeofences(geofenceIds);
                    }
                }
            }
        }
    }

    private void onEnteredGeofences(List<String> enteredGeofenceIds) {
        handleTransitionEvent(enteredGeofenceIds, Transition.ENTER);
    }

    private void onExitGeofences(List<String> exitGeofenceIds) {
        handleTransitionEvent(exitGeofenceIds, Transition.EXIT);
    }

    private void onError(int errorCode) {
        DebugLogger.log("Geofencing Error: ", errorCode);
    }

    private void handleTransitionEvent(List<String> transitionGeofenceIds, Transition transition) {
        String msg = "handleTransitionEvent: " + transition;

        NamedGeofence namedGeofence = null;

        for (String transitionGeofenceId : transitionGeofenceIds) {
            String namedGeofenceName = "";

            // Every stored entry is parsed again for each triggering id, so n ids against m stored
            // geofences cost up to n×m JSON parses.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                String id = entry.getKey();
                String json = prefs.getString(id, null);

                namedGeofence = gson.fromJson(json, NamedGeofence.class);
                if (namedGeofence.id.equals(transitionGeofenceId)) {
                    namedGeofenceName = namedGeofence.name;
                    break;
                }
            }

            // An empty name is the not-found marker. When nothing matches, namedGeofence still
            // holds the last parsed entry, so only the name check keeps the code from acting on
            // the wrong geofence. A stored geofence whose name is empty is also treated as not
            // found.
            if (!namedGeofenceName.equals("") && namedGeofence != null) {
                if (namedGeofence.child != null && namedGeofence.child.institution != null) {
                    if (transition == Transition.ENTER) {
                        ApplicationContext.getInstance().addCurrentInstitution(namedGeofence.child.institution.InstitutionId);
                    } else {
                        ApplicationContext.getInstance().removeCurrentInstitution(namedGeofence.child.institution.InstitutionId);
                    }

                    Intent messageIntent = new Intent(update);
                    // The enum goes in as a Serializable extra, so receivers read it back with
                    // getSerializableExtra.
                    messageIntent.putExtra("transition", transition);
                    messageIntent.putExtra("institutionId", namedGeofence.child.institution.InstitutionId);
                    sendBroadcast(messageIntent);
                }
            }
        }
    }
}
