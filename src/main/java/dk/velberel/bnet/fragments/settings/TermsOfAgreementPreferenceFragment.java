/*
 * Shows the terms-of-service HTML held by the profile in a web view that takes the place of the
 * preference fragment's usual list.
 */
package dk.velberel.bnet.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import dk.velberel.bnet.models.profile.Profile;

/**
 * The terms of use the user has accepted, as the profile carries them.
 */
public class TermsOfAgreementPreferenceFragment extends PreferenceFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // The text is read from the profile singleton each time the view is built, so a later
        // change shows the next time the fragment is created.
        webView.loadDataWithBaseURL(null, Profile.getInstance().termsOfServiceText, "text/html", "UTF-8", null);
        return webView;
    }
}
