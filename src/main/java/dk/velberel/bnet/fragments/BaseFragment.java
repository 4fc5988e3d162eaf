/*
 * Base for fragments whose content needs a loaded profile: onCreateView builds the subclass view
 * through getRealView only when the profile id is nonzero, and returns null otherwise.
 * hasGottenRealView records which of the two happened, and onResume calls normalResume only when
 * the profile is loaded and the real view was built. onAttach keeps the host activity and, if it
 * implements ActivityCallbackListener, also stores it as activityCallback.
 */
package dk.velberel.bnet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dk.velberel.bnet.activities.ActivityCallbackListener;
import dk.velberel.bnet.models.profile.Profile;

public abstract class BaseFragment extends Fragment {

    public FragmentActivity context;
    public ActivityCallbackListener activityCallback;
    public boolean hasGottenRealView;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException when the host is not a FragmentActivity.
        this.context = (FragmentActivity) context;
        super.onAttach(context);

        if (context instanceof ActivityCallbackListener) {
            activityCallback = (ActivityCallbackListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Profile.getInstance().id != 0) {
            hasGottenRealView = true;
            return getRealView(inflater, container, savedInstanceState);
        } else {
            hasGottenRealView = false;
            return null;
        }
    }

    public abstract View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        if (Profile.getInstance().id != 0) {
            if (hasGottenRealView) {
                normalResume();
            }
        }
    }

    public abstract void normalResume();
}
