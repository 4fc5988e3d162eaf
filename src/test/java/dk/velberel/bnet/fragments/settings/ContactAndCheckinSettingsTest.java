/*
 * Opens the contact-permission, check-in-notification and help-center screens through
 * SettingsActivity the way the app launches them, with a stubbed backend and a profile parsed from
 * JSON. setUp stubs the user's contact info and builds a profile of user 3 with two children at
 * institution 5. tearDown resets the static Config flags and the profile that individual tests
 * set. open() asks one SettingsActivity for the intent it would build for a fragment class, then
 * starts a second activity from that intent. Permission edits are checked through the PUT sent
 * when the screen is torn down.
 */
package dk.velberel.bnet.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.Settings;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.menu.helpcenter.HelpCenterFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.LocationCacheUtils;
import stubs.backend.BackendStub;

/** Contact permissions, check-in notifications and the help center, each opened as the app opens it. */
@RunWith(AppTestRunner.class)
public class ContactAndCheckinSettingsTest {
    /**
     * Created in setUp; each test adds its own routes to the same stub.
     */
    private BackendStub backend;

    /** Child 11 shares contact info and has a beacon at institution 5; child 12 has neither. */
    @Before
    public void setUp() throws Exception {
        // The contact-info route for user 3 is stubbed in every test, next to the routes each test
        // adds.
        backend = Backend.fresh().on("GET", "/users/3/contactinfo", 200, "{\"Phone\":\"12345678\",\"Mail\":\"mette@example.dk\"}");
        // Gson maps the capitalised JSON keys onto Profile's fields. Child 12 has no settings map
        // at all, and the second contact test gives it one.
        Profile.setSelf(new Gson().fromJson("{\"Id\":3,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"State\":\"CheckedIn\",\"InstitutionId\":5,"
                + "\"Institution\":{\"Latitude\":55.5,\"Longitude\":12.25,\"Beacons\":[{\"Uuid\":\"6f1e0c1a-0000-4000-8000-000000000001\",\"Name\":\"Front door\"}]},"
                + "\"AppConfigurationSettings\":{\"customer_has_child_contact\":\"true\"}},"
                + "{\"Id\":12,\"Name\":\"Bo Lund\",\"State\":\"CheckedIn\",\"InstitutionId\":5,\"Institution\":{\"Latitude\":55.5,\"Longitude\":12.25}}]}", Profile.class));
    }

    @After
    public void tearDown() {
        // The Config fields are static, so a flag set by one test would otherwise stay on for the
        // tests after it.
        Config.hasNotificationCheckinSection = false;
        Config.client_help_center_url = null;
        Config.hasNewLogin = false;
        Profile.setSelf(null);
    }

    private ActivityController<SettingsActivity> open(Class<?> fragment) {
        // The first activity only builds the intent. It is given the fragment class name, no
        // arguments and no title resources.
        Intent tap = Robolectric.setupActivity(SettingsActivity.class).onBuildStartFragmentIntent(fragment.getName(), null, 0, 0);
        // setup() runs the activity through create, start and resume, so currentFragment can be
        // read as soon as this returns.
        return Robolectric.buildActivity(SettingsActivity.class, tap).setup();
    }

    @Test
    public void contactPermissionsAreShownPerChildAndSentBackWhenChanged() throws Exception {
        // Permission codes map to summaries: Room shows "The room", Full shows "Everybody" and
        // None shows "Nobody", as the assertions below check.
        backend.on("GET", "/users/3/11/ContactInfoPermissions", 200,
                "{\"Id\":40,\"Adresse\":\"Room\",\"Email\":\"Full\",\"Email2\":\"None\",\"Phone\":\"None\",\"Phone2\":\"None\",\"PhoneMobile\":\"Full\"}");
        backend.on("PUT", "/users/3/11/ContactInfoPermissions", 200, "{}");
        ActivityController<SettingsActivity> screen = open(ContactPermissionsPreferenceFragment.class);
        ContactPermissionsPreferenceFragment fragment = (ContactPermissionsPreferenceFragment) screen.get().currentFragment;
        // One category is expected because only child 11 carries the contact setting. Child 12 is
        // not listed.
        Backend.await(() -> fragment.getPreferenceScreen() != null && fragment.getPreferenceScreen().getPreferenceCount() == 1);

        PreferenceCategory child = (PreferenceCategory) fragment.getPreferenceScreen().getPreference(0);
        assertEquals("Ida Lund", child.getTitle().toString());
        // There are six entries, one for each permission field in the answer apart from Id.
        assertEquals(6, child.getPreferenceCount());
        assertEquals("The room", child.getPreference(0).getSummary().toString());
        assertEquals("Everybody", child.getPreference(1).getSummary().toString());
        ListPreference email = (ListPreference) child.getPreference(1);
        // Calls the change listener directly, as a selection in the list would, without opening
        // its dialog.
        email.getOnPreferenceChangeListener().onPreferenceChange(email, "None");
        assertEquals("Nobody", email.getSummary().toString());

        // The PUT is expected as the screen is torn down, so the lifecycle is driven to destroy
        // before waiting for the request.
        screen.pause().stop().destroy();
        Backend.await(() -> backend.last("PUT", "/users/3/11/ContactInfoPermissions") != null);
        JSONObject sent = new JSONObject(backend.last("PUT", "/users/3/11/ContactInfoPermissions").bodyText());
        // Id and the unchanged fields go back as they were read; only Email carries the edited
        // value.
        assertEquals(40, sent.getInt("Id"));
        assertEquals("Room", sent.getString("Adresse"));
        assertEquals("None", sent.getString("Email"));
        assertEquals("Full", sent.getString("PhoneMobile"));
        // Nothing is sent for child 12, which had no category on the screen.
        assertNull(backend.last("PUT", "/users/3/12/"));
    }

    /** Bo's permissions could not be read: the screen is built from Ida's, and Bo's are not overwritten on leaving. */
    @Test
    public void aChildWhosePermissionsCouldNotBeReadIsLeftOutAndTheOthersAreShown() throws Exception {
        // Gives child 12 the contact setting as well. Both children are then fetched, and only the
        // 500 answer keeps child 12 off the screen.
        Profile.getInstance().getChildById(12).appConfigurationSettings = Map.of("customer_has_child_contact", "true");
        backend.on("GET", "/users/3/11/ContactInfoPermissions", 200,
                "{\"Id\":40,\"Adresse\":\"Room\",\"Email\":\"Full\",\"Email2\":\"None\",\"Phone\":\"None\",\"Phone2\":\"None\",\"PhoneMobile\":\"Full\"}")
                .on("GET", "/users/3/12/ContactInfoPermissions", 500, "")
                .on("PUT", "/users/3/11/ContactInfoPermissions", 200, "{}");
        ActivityController<SettingsActivity> screen = open(ContactPermissionsPreferenceFragment.class);
        ContactPermissionsPreferenceFragment fragment = (ContactPermissionsPreferenceFragment) screen.get().currentFragment;
        Backend.await(() -> fragment.getPreferenceScreen() != null);

        assertEquals(1, fragment.getPreferenceScreen().getPreferenceCount());
        PreferenceCategory child = (PreferenceCategory) fragment.getPreferenceScreen().getPreference(0);
        assertEquals("Ida Lund", child.getTitle().toString());
        ListPreference email = (ListPreference) child.getPreference(1);
        email.getOnPreferenceChangeListener().onPreferenceChange(email, "None");

        screen.pause().stop().destroy();
        Backend.await(() -> backend.last("PUT", "/users/3/11/ContactInfoPermissions") != null);
        // Leaving must not PUT permissions for child 12, whose values were never read.
        assertNull(backend.last("PUT", "/users/3/12/"));
    }

    @Test
    public void checkinNotificationsShowTheDeviceStateAndEachRegion() {
        // Turns on the check-in section for this test only; tearDown turns it off again.
        Config.hasNotificationCheckinSection = true;
        // The granted background-location permission and the high-accuracy mode set next are what
        // the two checkboxes below are expected to reflect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Stores an entry time under this key, which is expected to show as the enter date of the
        // second row.
        LocationCacheUtils.getInstance(RuntimeEnvironment.getApplication()).saveLocationTime("geofence_11_5", true);

        CheckinNotificationPreferenceFragment fragment = (CheckinNotificationPreferenceFragment) open(CheckinNotificationPreferenceFragment.class).get().currentFragment;

        assertTrue(fragment.mPermissionSettingsContainer.checkBoxView.isChecked());
        assertTrue(fragment.mLocationSettingsContainer.checkBoxView.isChecked());
        // There are three rows: the beacon under its name, then rows named "latitude - longitude".
        // Only the second row has an enter date.
        assertEquals(3, fragment.mRecycleAdapter.getItemCount());
        assertEquals("Front door", fragment.mDataList.get(0).getRegionName());
        assertEquals("55.5 - 12.25", fragment.mDataList.get(1).getRegionName());
        assertTrue(fragment.mDataList.get(1).getDateEnterRegion() != null);
        assertNull(fragment.mDataList.get(2).getDateEnterRegion());

        // Tapping the permission row opens the system details page for this app, addressed by a
        // package: URI.
        fragment.mPermissionSettingsContainer.performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), details.getDataString());
    }

    @Test
    public void helpCenterOpensOnceWithTheAppLanguageInItsUrl() {
        Config.client_help_center_url = "https://help.example/[LANGUAGECODE]/start";
        Config.hasNewLogin = true;
        ApplicationContext.getInstance().updateLocale("da-DK");
        // With a help-center URL and hasNewLogin both set, starting BNetActivity is expected to
        // launch the help center by itself.
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        // Started intents without a component are skipped until the explicit SettingsActivity
        // launch is found.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        while (shown.getComponent() == null) shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(HelpCenterFragment.class.getName(), shown.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));

        // Replays the captured intent into a new SettingsActivity to read the URL that the
        // fragment's WebView loaded.
        HelpCenterFragment help = (HelpCenterFragment) Robolectric.buildActivity(SettingsActivity.class, shown).setup().get().currentFragment;
        assertEquals("https://help.example/da/start", shadowOf(help.getMWebView()).getLastLoadedUrl());

        // A second start must not open the help center again. After idling, every further started
        // intent must have no component.
        BNetActivity again = Robolectric.buildActivity(BNetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next = shadowOf(again).getNextStartedActivity(); next != null; next = shadowOf(again).getNextStartedActivity()) {
            assertTrue(next.getComponent() == null);
        }
    }
}
