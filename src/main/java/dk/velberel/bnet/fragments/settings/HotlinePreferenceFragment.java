package dk.velberel.bnet.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import dk.velberel.bnet.R;

/**
 * The hotline's phone number; a tap opens the dialler.
 */
public class HotlinePreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number and its tap action come entirely from the pref_hotline resource.
        addPreferencesFromResource(R.xml.pref_hotline);
    }
}
