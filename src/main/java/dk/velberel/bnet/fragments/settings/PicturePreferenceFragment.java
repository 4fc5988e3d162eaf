/*
 * Replaces the preference screen with a single round network image built from the profile
 * singleton. The initials are set before the address, so they are in place while the image loads.
 */
package dk.velberel.bnet.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.profile.Profile;

/**
 * Shows the profile picture, or the initials while it loads or when there is none.
 */
public class PicturePreferenceFragment extends PreferenceFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RoundedNetworkImageView picture = new RoundedNetworkImageView(getActivity());
        picture.setInitials(Profile.getInstance().getInitials());
        // Loaded through the shared Volley image loader from VolleySingleton.
        picture.setImageUrl(Profile.getInstance().profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        return picture;
    }
}
