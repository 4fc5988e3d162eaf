/*
 * Drives the settings screens under Robolectric against a stubbed backend, with the signed-in
 * profile set to id 3 and email notifications switched on in setUp and switched back off in
 * tearDown. Each test registers routes for its screen and opens it through open(), which goes
 * through the settings list first, as a header tap does. The tests then check what the screen
 * shows and what it sends. The notification tests cover values read by GET and written back by PUT
 * on pause, and that no PUT follows a GET that failed. The pin code test checks what the generate
 * POST carries and what the screen shows afterwards.
 */
package dk.velberel.bnet.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** Settings screens, opened as a header tap opens them: a SettingsActivity showing the header's fragment. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    /**
     * The JVM-wide stub from Backend.fresh(); each test adds routes to it and reads what was sent
     * with last(method, path), which is null when no such request was recorded.
     */
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // The settings list asks for this contact info, and open() waits until its email has
        // landed in the default preferences, so without this route every test would time out
        // there.
        backend = Backend.fresh().on("GET", "/users/3/contactinfo", 200, "{\"Phone\":\"12345678\",\"Mail\":\"mette@example.dk\"}");
        Profile profile = new Profile();
        // Id 3 is what puts /users/3/ and ProxyObjectId 3 into the requests the tests expect.
        profile.id = 3;
        Profile.setSelf(profile);
        // Config is static and lives for the whole JVM, so tearDown must clear this flag again, or
        // later test classes would see it switched on.
        Config.hasEmailNotifications = true;
    }

    @After
    public void tearDown() {
        Config.hasEmailNotifications = false;
        Profile.setSelf(null);
    }

    /** The settings list first (it stores the user's contact info), then the tapped header's screen. */
    private ActivityController<SettingsActivity> open(Class<?> fragment) throws Exception {
        SettingsActivity headers = Robolectric.setupActivity(SettingsActivity.class);
        // Backend.await runs the main looper for at most 10 s and fails with "timed out waiting"
        // if the preference never appears.
        Backend.await(() -> PreferenceManager.getDefaultSharedPreferences(headers).contains("pref_profile_email"));
        Intent tap = headers.onBuildStartFragmentIntent(fragment.getName(), null, 0, 0);
        // setup() takes the second activity through create, start and resume, so its fragment is
        // attached when the controller is returned.
        return Robolectric.buildActivity(SettingsActivity.class, tap).setup();
    }

    @Test
    public void emailNotificationSettingsAreReadAndWrittenBack() throws Exception {
        // News true, diaries false, bulletin true, media false; the assertions below read these
        // values back from the checkboxes.
        backend.on("GET", "/users/3/mail/notification", 200, "{\"NotificationEmail\":\"mette@example.dk\",\"ReceiveNewsNotifications\":true,"
                + "\"ReceiveDairiesNotifications\":false,\"ReceiveBulletinNotifications\":true,\"ReceiveMediaNotifications\":false}");
        backend.on("PUT", "/users/3/mail/notification", 200, "{}");
        ActivityController<SettingsActivity> screen = open(NotificationPreferenceFragment.class);
        NotificationPreferenceFragment fragment = (NotificationPreferenceFragment) screen.get().currentFragment;
        CheckBoxPreference news = (CheckBoxPreference) fragment.findPreference("pref_notification_email_news");
        CheckBoxPreference diary = (CheckBoxPreference) fragment.findPreference("pref_notification_email_diary");
        // The boxes stay disabled until the GET has answered (the failure test relies on this), so
        // waiting for news to be enabled means the values have been applied.
        Backend.await(news::isEnabled);

        assertTrue(news.isChecked());
        assertFalse(diary.isChecked());
        assertTrue(((CheckBoxPreference) fragment.findPreference("pref_notification_email_bulletin")).isChecked());

        // Only diaries changes, so the PUT should carry news true and media false unchanged, and
        // diaries now true.
        diary.setChecked(true);
        // Pausing is what sends the write-back, so the PUT is awaited only after it.
        screen.pause();
        Backend.await(() -> backend.last("PUT", "/users/3/mail/notification") != null);
        JSONObject sent = new JSONObject(backend.last("PUT", "/users/3/mail/notification").bodyText());
        assertEquals("mette@example.dk", sent.getString("NotificationEmail"));
        assertTrue(sent.getBoolean("ReceiveNewsNotifications"));
        assertTrue(sent.getBoolean("ReceiveDairiesNotifications"));
        assertFalse(sent.getBoolean("ReceiveMediaNotifications"));
    }

    @Test
    public void emailNotificationSettingsThatCouldNotBeReadAreNotOverwrittenOnLeaving() throws Exception {
        // A 500 on the read leaves the screen without values, so nothing may be written back on
        // leaving.
        backend.on("GET", "/users/3/mail/notification", 500, "{}");
        backend.on("PUT", "/users/3/mail/notification", 200, "{}");
        ActivityController<SettingsActivity> screen = open(NotificationPreferenceFragment.class);
        Backend.await(() -> backend.last("GET", "/users/3/mail/notification") != null);
        // The request can be recorded before its error answer is delivered; idling the main looper
        // delivers it, so the boxes are disabled by the time of the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((NotificationPreferenceFragment) screen.get().currentFragment).findPreference("pref_notification_email_news").isEnabled());

        screen.pause();
        // Reopening sends a second GET; waiting for it gives any PUT sent by the pause above time
        // to be recorded before the check that none was.
        open(NotificationPreferenceFragment.class);
        Backend.await(() -> backend.requests().stream().filter(request -> request.method().equals("GET")
                && request.path().equals("/users/3/mail/notification")).count() == 2);

        assertNull(backend.last("PUT", "/users/3/mail/notification"));
    }

    @Test
    public void newPickUpPinIsGeneratedAndShown() throws Exception {
        // The fragment shows mGenerationDateContainer once this date has loaded, which the test
        // waits for before clicking.
        backend.on("GET", "/pincode/generationdate/3/PickUpPerson", 200, "{\"Data\":\"2026-01-05T10:00:00\"}");
        // The generated pin 4711 and its Created time must both reach the screen: the pin in the
        // dialog, the time in the date field.
        backend.on("POST", "/pincode/generate", 200, "{\"PinCode\":4711,\"PinCodeType\":\"PickUpPerson\",\"Created\":\"2026-12-13T00:30:00\"}");
        CheckinPinCodePreferenceFragment fragment = (CheckinPinCodePreferenceFragment) open(CheckinPinCodePreferenceFragment.class).get().currentFragment;
        Backend.await(() -> fragment.mGenerationDateContainer.getVisibility() == View.VISIBLE);

        fragment.mGeneratePinCodeButton.performClick();
        // The dialog appears only after the POST has answered, so its body can be read right
        // after.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);

        JSONObject sent = new JSONObject(backend.last("POST", "/pincode/generate").bodyText());
        // The proxy id sent is the profile id 3 set in setUp.
        assertEquals(3, sent.getInt("ProxyObjectId"));
        assertEquals("PickUpPerson", sent.getString("PinCodeType"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.new_pin_code_alert_message);
        assertTrue(message.getText().toString().contains("4711"));
        // The expected text is built by parsing Created with the same pattern and formatting it
        // with the fragment's own dateFormat, so the check does not depend on what that format
        // looks like.
        assertEquals(fragment.dateFormat.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2026-12-13T00:30:00")),
                fragment.mGenerationDate.getText().toString());
    }
}
