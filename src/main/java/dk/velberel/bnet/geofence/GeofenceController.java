package dk.velberel.bnet.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps geofences in memory and persists each one as JSON under its id. There is only one listener
 * field, so the latest caller of add or remove receives every later callback.
 */
public class GeofenceController implements LocationListener {
    public final String TAG = GeofenceController.class.getName();

    public static GeofenceController INSTANCE;

    public Context context;
    public List<NamedGeofence> namedGeofences;
    public List<NamedGeofence> namedGeofencesToRemove;
    public GeofenceControllerListener listener;
    public GoogleApiClient googleApiClient;
    public SharedPreferences prefs;
    public Gson gson;

    public final int UPDATE_INTEVAL = 5000;

    /**
     * Created lazily and unsynchronised. init must run before any other method, because context,
     * prefs and both lists stay null until then.
     */
    public static GeofenceController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GeofenceController();
        }
        return INSTANCE;
    }

    public GeofenceController() {
    }

    /**
     * Keeps the application context so the singleton does not hold on to an Activity. Calling init
     * again rebuilds the in-memory lists from the stored preferences.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();

        this.gson = new Gson();
        this.namedGeofences = new ArrayList<>();
        this.namedGeofencesToRemove = new ArrayList<>();

        prefs = this.context.getSharedPreferences(Constants.SharedPrefs.GEOFENCES, Context.MODE_PRIVATE);
        loadGeofences();
    }

    /**
     * Add a Geofence to the system.
     *
     * @param namedGeofence The NamedGeofence to be added.
     * @param listener      A GeofenceControllerListener to notify when the operation is done.
     */
    public void addGeofence(final NamedGeofence namedGeofence, final GeofenceControllerListener listener) {
        this.listener = listener;

        GoogleApiClient.ConnectionCallbacks connectionAddListener = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                Intent intent = new Intent(context, LocationIntentService.class);

                // Request code 0 with FLAG_UPDATE_CURRENT gives every add the same PendingIntent,
                // so all geofences deliver their transitions to LocationIntentService.
                PendingIntent pendingIntent = PendingIntent.getService(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    LocationServices.GeofencingApi.addGeofences(
                            googleApiClient,
                            getAddGeofencingRequest(namedGeofence),
                            pendingIntent
                    ).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            // The geofence is stored only after Play services confirms
                            // registration. Location updates are requested again on every
                            // successful add.
                            if (status.isSuccess()) {
                                saveGeofence(namedGeofence);
                                createLocationRequest();

                            } else {
                                String errorMessage = "Registering geofence failed: " + status.getStatusMessage()
                                        + " : " + status.getStatusCode();

                                sendError();
                            }
                        }
                    });
                } catch (IllegalArgumentException ex) {
                    ex.getMessage();
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                sendError();
            }
        };

        connectWithCallbacks(connectionAddListener);
    }

    /**
     * Remove a given set of Geofences. Note that due to communication with Google play services,
     * these might not be removed immediately, but at a later time. You will be notified via the
     * listener, after the system has confirmed registered Geofences has been removed.
     *
     * @param namedGeofencesToRemove The list of NamedGeofences to be removed.
     * @param listener               A GeofenceControllerListener to notify when the removal has been confirmed.
     */
    public void removeGeofences(List<NamedGeofence> namedGeofencesToRemove, final GeofenceControllerListener listener) {
        // The list is kept by reference and read only when the connection callback runs. The
        // caller must not change it before removal is confirmed.
        this.namedGeofencesToRemove = namedGeofencesToRemove;

        this.listener = listener;
        connectWithCallbacks(connectionRemoveListener);
    }

    /**
     * Remove all registered Geofences from the controller. Note that due to communication with Google play services,
     * these might not be removed immediately, but at a later time. You will be notified via the
     * listener, after the system has confirmed registered Geofences has been removed.
     *
     * @param listener The GeofenceControllerListener to notify when the removal has been confirmed.
     */
    public void removeAllGeofences(final GeofenceControllerListener listener) {
        // Copies into a new list so removeSavedGeofences can delete from namedGeofences while
        // iterating this one. If init never ran, nothing happens and the listener is not called.
        namedGeofencesToRemove = new ArrayList<>();

        if (namedGeofences != null) {
            for (NamedGeofence namedGeofence : namedGeofences) {
                namedGeofencesToRemove.add(namedGeofence);
            }

            this.listener = listener;
            connectWithCallbacks(connectionRemoveListener);
        }
    }

    public void createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTEVAL);
        // 5000 ms interval, so the fastest accepted interval is 5000 / 4 = 1250 ms.
        locationRequest.setFastestInterval(UPDATE_INTEVAL / 4);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    public void stopLocationLogging() {
        // Must pass the same listener instance that was registered, which is this controller.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    public GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            sendError();
        }
    };

    public GoogleApiClient.ConnectionCallbacks connectionRemoveListener = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            // These ids are the request ids that NamedGeofence.geofence() registered.
            List<String> geofencesToRemove = new ArrayList<>();

            for (NamedGeofence namedGeofence : namedGeofencesToRemove) {
                geofencesToRemove.add(namedGeofence.id);
            }

            // An empty removal list makes no call, and the listener gets no callback.
            if (geofencesToRemove.size() > 0) {
                LocationServices.GeofencingApi.removeGeofences(
                        googleApiClient,
                        geofencesToRemove
                ).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            // Stored entries are dropped only after Play services has confirmed
                            // the removal.
                            removeSavedGeofences();
                        } else {
                            String errorMessage = "Removing geofence failed: " + status.getStatusMessage();

                            sendError();
                        }
                    }
                });
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            sendError();
        }
    };

    /**
     * Return a list of the currently registered NamedGeofences
     *
     * @return List of currently registered NamedGeofences
     */
    public List<NamedGeofence> getNamedGeofences() {
        return namedGeofences;
    }

    /**
     * indexOf relies on equals, and NamedGeofence does not override it. Each entry to remove must
     * therefore be the same object that is held in namedGeofences.
     */
    private void removeSavedGeofences() {
        SharedPreferences.Editor edit = prefs.edit();

        for (NamedGeofence geofence : namedGeofencesToRemove) {
            int i = namedGeofences.indexOf(geofence);
            String id = geofence.id;

            edit.remove(id);
            namedGeofences.remove(i);
            edit.apply();
        }

        if (listener != null) {
            listener.onGeofencesUpdated();
        }
    }

    /**
     * The listener is notified before the write is applied, and apply() persists asynchronously.
     */
    private void saveGeofence(NamedGeofence namedGeofence) {
        namedGeofences.add(namedGeofence);
        if (listener != null) {
            listener.onGeofencesUpdated();
        }

        // Stored under the id, so adding the same id twice overwrites the stored entry but adds a
        // second entry to the in-memory list.
        String s = gson.toJson(namedGeofence);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(namedGeofence.id, s);

        editor.apply();
    }

    private void loadGeofences() {
        // Appends to the current list, so calling this twice duplicates entries. Every value in
        // the file is expected to be NamedGeofence JSON.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String id = entry.getKey();
            String json = prefs.getString(id, null);

            NamedGeofence namedGeofence = gson.fromJson(json, NamedGeofence.class);
            namedGeofences.add(namedGeofence);
        }

        // Sorts by name through NamedGeofence.compareTo, which throws if any name is null.
        Collections.sort(namedGeofences);
        String size = "size of geofences: " + namedGeofences.size();
    }

    /**
     * Create and connect a GoogleApiClient with the given ConnectionCallbacks object,
     * or register the callbacks on the existing client.
     *
     * @param callbacks ConnectionCallbacks for the GoogleApiClient.
     */
    private void connectWithCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
        // The first call builds and connects the client. Later calls register more callbacks and
        // connect the client again if it is neither connected nor connecting; on an already
        // connected client these fire at once. Registered callbacks are never
        // unregistered, so every one of them runs again on each reconnect.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(callbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();

            googleApiClient.connect();
        } else {
            googleApiClient.registerConnectionCallbacks(callbacks);
            if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
    }

    /**
     * Build a GeofencingRequest for the given NamedGeofence.
     *
     * @param namedGeofence The NamedGeofence to be added to the request.
     * @return Return the GeofencingRequest.
     */
    private GeofencingRequest getAddGeofencingRequest(NamedGeofence namedGeofence) {
        List<Geofence> geofences = new ArrayList<>();
        geofences.add(namedGeofence.geofence());

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With these initial triggers, an event fires as soon as the geofence is added if the
        // device is already inside or outside it.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER |
                GeofencingRequest.INITIAL_TRIGGER_EXIT |
                GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(geofences);

        return builder.build();
    }

    /**
     * Send an error to the listener.
     */
    private void sendError() {
        if (listener != null) {
            listener.onError();
        }
    }

    public interface GeofenceControllerListener {
        /**
         * Called when the registered Geofences have been added or removed.
         */
        void onGeofencesUpdated();

        /**
         * Called when adding or removing a Geofence wasn't successful.
         */
        void onError();
    }
}
