package dk.velberel.bnet.fragments.settings.listeners;

import dk.velberel.bnet.models.UserObjectModel;

/**
 * Told which user row was tapped.
 */
public interface OnUserItemClickListener {
    /**
     * Only the model is passed; the row's position is not.
     */
    void onUserItemClick(UserObjectModel item);
}
