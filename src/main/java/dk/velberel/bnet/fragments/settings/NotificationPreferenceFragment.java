/*
 * Shows notification settings and, when Config.hasEmailNotifications is set, mirrors the email
 * notification choices with the server. onCreate fetches the server values, but only if the stored
 * profile email passes GeneralUtils.isLegalEmail. The response checks or unchecks each box in the
 * email category, enables it and sets settingsLoaded. onPause then builds an
 * EmailNotificationSetting from the same preference keys and puts it. With the feature off, the
 * email category is removed and nothing is fetched or sent.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.EmailNotificationSetting;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.GeneralUtils;

import org.json.JSONObject;

@TargetApi(11)
public class NotificationPreferenceFragment extends PreferenceFragment {

    /**
     * True only after a successful fetch. Until then onPause sends nothing, so boxes that were
     * never read from the server do not go up as false.
     */
    private boolean settingsLoaded;

    /**
     * Reads the keys that the checkboxes persist to. A box never set counts as false, and a
     * missing email counts as null.
     */
    private EmailNotificationSetting getEmailNotificationObject() {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        EmailNotificationSetting emailNotificationSetting = new EmailNotificationSetting();

        emailNotificationSetting.NotificationEmail = prefs.getString("pref_profile_email", null);
        emailNotificationSetting.ReceiveNewsNotifications = prefs.getBoolean("pref_notification_email_news", false);
        emailNotificationSetting.ReceiveDairiesNotifications = prefs.getBoolean("pref_notification_email_diary", false);
        emailNotificationSetting.ReceiveBulletinNotifications = prefs.getBoolean("pref_notification_email_bulletin", false);
        emailNotificationSetting.ReceiveMediaNotifications = prefs.getBoolean("pref_notification_email_media", false);

        return emailNotificationSetting;
    }

    private void getKnownSettings() {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        String userEmail = prefs.getString("pref_profile_email", null);

        if(GeneralUtils.isLegalEmail(userEmail)) {
            VolleyFeedHandles volleyHandles = new VolleyFeedHandles(getActivity());

            volleyHandles.getEmailNotificationSettings(Profile.getInstance().id, new NetworkListener<EmailNotificationSetting>() {

                @Override
                public void acceptResponse(EmailNotificationSetting body) {
                    settingsLoaded = true;
                    PreferenceCategory emailCategory = (PreferenceCategory) findPreference("email_notifications");

                    // switchSetting casts every preference in the category to CheckBoxPreference,
                    // so the category must hold only checkboxes.
                    for (int i = 0; i < emailCategory.getPreferenceCount(); i++) {
                        final Preference preference = emailCategory.getPreference(i);

                        // The boxes become usable only once the server values are in place.
                        preference.setEnabled(true);
                        switchSetting(preference, body);
                    }
                }

                @Override
                public void onError(String message, int id) {
                }
            });
        } else {
            // Without a valid stored email no fetch is made, settingsLoaded stays false and
            // onPause uploads nothing.
            Toast.makeText(getActivity(), R.string.no_legal_email_found, Toast.LENGTH_LONG).show();
        }
    }

    private void hideEmailSettings(){
        PreferenceCategory emailCategory = (PreferenceCategory) findPreference("email_notifications");
        getPreferenceScreen().removePreference(emailCategory);
    }

    /**
     * A null body unchecks the box, and a key other than the four known ones leaves it as it is.
     * Because the boxes are keyed preferences, setChecked also writes the value that
     * getEmailNotificationObject later reads.
     */
    private void switchSetting(Preference preference, EmailNotificationSetting value) {
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;

        if(value == null){
            checkBoxPreference.setChecked(false);
            return;
        }

        if(checkBoxPreference.getKey().equals("pref_notification_email_news")) {
            checkBoxPreference.setChecked(value.ReceiveNewsNotifications);
        } else if(checkBoxPreference.getKey().equals("pref_notification_email_diary")) {
            checkBoxPreference.setChecked(value.ReceiveDairiesNotifications);
        } else if(checkBoxPreference.getKey().equals("pref_notification_email_bulletin")) {
            checkBoxPreference.setChecked(value.ReceiveBulletinNotifications);
        } else if(checkBoxPreference.getKey().equals("pref_notification_email_media")) {
            checkBoxPreference.setChecked(value.ReceiveMediaNotifications);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_notifications);

        // The flag decides between syncing the email section and removing it from the screen.
        if(Config.hasEmailNotifications){
            getKnownSettings();
        }else{
            hideEmailSettings();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uploads on every pause once the server settings were loaded, even if nothing changed.
        if(Config.hasEmailNotifications && settingsLoaded) {
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());

            volleyFeedHandles.putEmailNotificationSettings(Profile.getInstance().id, getEmailNotificationObject(), new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject body) {
                }

                @Override
                public void onError(String message, int id) {
                }
            });
        }
    }
}
