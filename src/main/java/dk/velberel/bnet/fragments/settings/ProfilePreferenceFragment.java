/*
 * Loads the profile preference screen and shows the stored phone and e-mail as summaries of the
 * preferences with the same keys.
 */
package dk.velberel.bnet.fragments.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import dk.velberel.bnet.R;

/**
 * Shows the phone number and e-mail address of the profile, as SettingsActivity stored them.
 */
public class ProfilePreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_profile);
        // The preference manager's shared preferences; a key with no stored value gives a null
        // summary, so that row shows no summary text.
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        findPreference("pref_profile_phone").setSummary(prefs.getString("pref_profile_phone", null));
        findPreference("pref_profile_email").setSummary(prefs.getString("pref_profile_email", null));
    }
}
