package dk.velberel.bnet.fragments.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fragments.settings.Adapters.CheckinNotificationLocationRecycleAdapter;
import dk.velberel.bnet.fragments.settings.Models.RegionMetaModel;
import dk.velberel.bnet.models.profile.BeaconModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Institution;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.BluetoothUtils;
import dk.velberel.bnet.utils.LocationCacheUtils;
import dk.velberel.bnet.utils.LocationUtils;
import dk.velberel.bnet.views.CustomIsItemTickedView;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the location, background permission and Bluetooth state needed for check-in notifications,
 * plus cached enter/exit times per region.
 */
public class CheckinNotificationPreferenceFragment extends PreferenceFragment {

    public Context mContext;

    public View mView;

    public List<RegionMetaModel> mDataList;

    //Recycle view setup
    public EmptyRecyclerView mRecyclerView;
    public CheckinNotificationLocationRecycleAdapter mRecycleAdapter;

    //Block setup
    public CustomIsItemTickedView mLocationSettingsContainer;
    public CustomIsItemTickedView mPermissionSettingsContainer;
    public RelativeLayout mBlueToothContainer;
    public Switch mBluetoothStatus;

    /**
     * Set by onCreateView and cleared by onResume so the status checks do not run twice on first
     * display.
     */
    public boolean onCreateViewCalled = false;


//------------------------------------------------- LOGIC FUNCTIONS ---------------------------------------------------------------------/

    public CheckinNotificationPreferenceFragment newInstance() {
        CheckinNotificationPreferenceFragment myFragment = new CheckinNotificationPreferenceFragment();

        return myFragment;
    }

    /**
     * Return a custom identifier for custom location we can locate in {@link RegionMetaModel}
     */
    private String getCustomLocationIdentifier(final double latitude, final double longitude, final int childId) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.valueOf(latitude));
        stringBuilder.append(String.valueOf(longitude));
        stringBuilder.append(String.valueOf(childId));

        return stringBuilder.toString();

    }

    /**
     * Called from list generation to update the recycleradapter or init him if hes not set
     */
    private void initAdapter() {
        // The adapter is created once and later refreshed with the newly built list on each
        // resume.
        if (mRecycleAdapter == null) {
            mRecycleAdapter = new CheckinNotificationLocationRecycleAdapter(mDataList, mContext);
            mRecyclerView.setAdapter(mRecycleAdapter);
        } else {
            mRecycleAdapter.updateAdapter(mDataList);
        }
    }

    //Binds views and init logic
    private void initViews() {

        mRecyclerView = mView.findViewById(R.id.fragment_checkin_notification_recycleview_location_data);

        mLocationSettingsContainer = mView.findViewById(R.id.fragment_checkin_notification_location_settings_container);
        mPermissionSettingsContainer = mView.findViewById(R.id.fragment_checkin_notification_permission_settings_container);

        mBlueToothContainer = mView.findViewById(R.id.fragment_checkin_notification_bluetooth_container);

        final String headerLocation = mContext.getResources().getString(R.string.settings_pref_header_checkin_notification_location);
        mLocationSettingsContainer.init(headerLocation);

        final String headerPermission = mContext.getResources().getString(R.string.settings_pref_header_checkin_notification_permission);
        mPermissionSettingsContainer.init(headerPermission);
    }

    /**
     * - From the list of childs get institution model. This model contains list of associated beacons (fixed locations)
     * if beacons are not null and not empty create a {@link RegionMetaModel} and set relevant {@link LocationCacheUtils} data,
     * like exit/enter date.
     * <p>
     * - Get selected location for registration of {@link Institution} location and set to {@link List<RegionMetaModel>}.
     * Set relevant location data aka datecache.
     */
    private void setupAdapterData() {
        mDataList = new ArrayList<>();

        List<Child> childList = Profile.getInstance().getChildList();

        LocationCacheUtils locationCacheUtils = LocationCacheUtils.getInstance(mContext);

        for (Child child : childList) {
            List<BeaconModel> beaconModels = child.institution.Beacons;

            //If institution has beacondata process that data
            if (beaconModels != null && !beaconModels.isEmpty()) {
                for (BeaconModel model : beaconModels) {
                    String key = LocationUtils.getBeaconModelKey(model);

                    RegionMetaModel metaModel = new RegionMetaModel(true, model.Name, key);

                    // Cache lookups use the beacon key, the same key the cache is read with
                    // elsewhere through LocationUtils.
                    metaModel.setDateEnterRegion(locationCacheUtils.getLocationEnteredTime(key));
                    metaModel.setDateExitRegion(locationCacheUtils.getLocationExitTime(key));
                    metaModel.setDateLastNotification(locationCacheUtils.getLocationNotificationTime(key));

                    mDataList.add(metaModel);
                }
            }

            // Times are read with the geofence key, while the row identifier is the lat/long/child
            // string, so the two keys differ.
            String key = LocationUtils.getGeofenceKey(child.id, child.InstitutionId);

            //Location instituation no name so we set text data to lat/long
            String insitutionLocationName = child.institution.Latitude + " - " + child.institution.Longitude;
            String customIdentifier = getCustomLocationIdentifier(child.institution.Latitude, child.institution.Longitude, child.id);

            // false marks a fixed institution location, as opposed to true for beacon rows.
            RegionMetaModel metaModelInstitution = new RegionMetaModel(false, insitutionLocationName, customIdentifier);
            metaModelInstitution.setDateEnterRegion(locationCacheUtils.getLocationEnteredTime(key));
            metaModelInstitution.setDateExitRegion(locationCacheUtils.getLocationExitTime(key));
            metaModelInstitution.setLatitude(child.institution.Latitude);
            metaModelInstitution.setLongitude(child.institution.Longitude);

            mDataList.add(metaModelInstitution);
        }
    }

    /**
     * Sets up {@link Switch} state to the current Bluetooth enabled state, if Bluetooth is supported.
     */
    private void setupBluetoothStatus() {
        // On devices without Bluetooth the switch is left in its layout default.
        if (BluetoothUtils.isBluetoothSupported(mContext)) {
            mBluetoothStatus.setChecked(BluetoothUtils.isBluetoothEnabled());
        }
    }

    private void setupLocationCheckStatus() {
        //Require geofence location
        final int sdk = Build.VERSION.SDK_INT;

        try {

            // Only high accuracy mode counts as ready for geofencing; battery saving or device
            // only shows unchecked.
            if (Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE) ==
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                mLocationSettingsContainer.setChecked(true);
            } else {
                mLocationSettingsContainer.setChecked(false);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting is treated as not enabled.
            mLocationSettingsContainer.setChecked(false);
        }
    }

    /**
     * Sets on click for all block types.
     */
    private void setupOnClickSettings() {

        // Opens this app's system details page, where the user can change location permission.
        mPermissionSettingsContainer.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(uri);
            mContext.startActivity(intent);
        });

        mLocationSettingsContainer.setOnClickListener(view -> startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)));

        mBlueToothContainer.setOnClickListener(view -> {
            // The switch shows the state switchBluetooth returns rather than toggling itself.
            boolean newState = BluetoothUtils.switchBluetooth();
            mBluetoothStatus.setChecked(newState);
        });
    }


    private void setupPermissionCheckStatus() {
        //Require Background location
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Check for allow all the time
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mPermissionSettingsContainer.setChecked(true);
            } else {
                mPermissionSettingsContainer.setChecked(false);
            }
        } else {
            //Check for ACCESS_FINE_LOCATION
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mPermissionSettingsContainer.setChecked(true);
            } else {
                mPermissionSettingsContainer.setChecked(false);
            }
        }
    }

    private void setupViews() {

        //Defines if recycle view is nested if not it
        //will create jitter if it has a parent scrollview
        mRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mBluetoothStatus = mView.findViewById(R.id.fragment_checkin_notification_switch_bluetooth_status);

        //Tries to setup blue tooth action and status if ble is available on user device
        if (Config.hasBeacons && BluetoothUtils.isBluetoothSupported(mContext)) {
            mBlueToothContainer.setVisibility(View.VISIBLE);
        }

        // The region list is hidden unless the check-in notification section is configured.
        int nospot = Config.hasNotificationCheckinSection ? View.VISIBLE : View.GONE;
        mRecyclerView.setVisibility(nospot);
    }
//------------------------------------------------- LIFECYCLE ---------------------------------------------------------------------/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //init layout
        onCreateViewCalled = true;
        mView = inflater.inflate(R.layout.fragment_checkin_notification, container, false);

        initViews();
        setupViews();
        setupPermissionCheckStatus();
        setupLocationCheckStatus();
        setupBluetoothStatus();
        setupOnClickSettings();

        return mView;
    }

    /**
     * we hook onto on resume and create a list with default settings for all location objects. The adapter is binded with the list
     * and we await any actions calling event functions, or resume of activity
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!onCreateViewCalled) {
            setupPermissionCheckStatus();
            setupLocationCheckStatus();
            setupBluetoothStatus();
        }
        setupAdapterData();
        initAdapter();

        onCreateViewCalled = false;
    }
}
