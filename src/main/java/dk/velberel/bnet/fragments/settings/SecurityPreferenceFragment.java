package dk.velberel.bnet.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import dk.velberel.bnet.R;

/**
 * Fingerprint login: removes the saved login, so the app neither logs in with it nor asks again.
 */
public class SecurityPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_security);
        findPreference("pref_security_reset").setOnPreferenceClickListener(preference -> {
            // Only the saved login is removed and hasBeenReset is recorded. apply() writes in the
            // background, and the button is disabled so it can't be pressed again on this visit.
            getPreferenceManager().getSharedPreferences().edit()
                    .remove("encrypted_password").remove("username_storage").remove("username_storage_new")
                    .putBoolean("hasBeenReset", true).apply();
            preference.setEnabled(false);
            return true;
        });
    }
}
