package dk.velberel.bnet.fragments.settings.listeners;

import dk.velberel.bnet.models.usermanagement.RoleUserModel;

/**
 * Told which role row was tapped, and at which position.
 */
public interface OnRoleItemClickListener {
    /**
     * itemPosition is the row's position in the list, passed along with its model.
     */
    void onRoleItemClick(RoleUserModel roleUserModel, int itemPosition);
}
