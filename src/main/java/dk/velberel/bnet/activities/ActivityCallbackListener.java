package dk.velberel.bnet.activities;

import androidx.fragment.app.Fragment;

/**
 * What a fragment may ask of its host activity: show another fragment, go back, show progress.
 */
public interface ActivityCallbackListener {
    void switchFragment(Fragment fragment);

    void setProgressVisibility(boolean visible);

    void removeLastFragment();

    /**
     * Overload of removeLastFragment() that takes a step; the host activity decides how it is
     * applied.
     */
    void removeLastFragment(int step);
}
