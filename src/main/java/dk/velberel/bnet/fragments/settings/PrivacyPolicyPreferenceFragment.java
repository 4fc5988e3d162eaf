package dk.velberel.bnet.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import dk.velberel.bnet.R;

/**
 * Link to the privacy policy; a tap opens it in the browser.
 */
public class PrivacyPolicyPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything on this page, including what a tap does, comes from the XML resource; no
        // listener is set here.
        addPreferencesFromResource(R.xml.pref_privacy_policy);
    }
}
