package dk.velberel.bnet.fragments.accessmanagement;

import dk.velberel.bnet.fragments.BaseFragment;

/**
 * The base of the access-management screens.
 */
public abstract class BaseAccessManagementFragment extends BaseFragment {
}
