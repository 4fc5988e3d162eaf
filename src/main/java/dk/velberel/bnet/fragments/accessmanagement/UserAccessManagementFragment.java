/*
 * Lists children through ChildListFragment and, when one is tapped, opens that child's role access
 * list. A fragment-scoped UserAccessViewModel is created before the parent builds the view. That
 * view model holds the selected child between the tap and the switch to the next fragment. The top
 * bar shows a user-administration title with accept and cancel hidden.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.ChildListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UserAccessManagementFragment extends ChildListFragment {

    public UserAccessViewModel mUserAccessViewModel;

    public Observer<RequestResponseResource<List<RoleUserModel>>> mChildCreatedUserRoleObserver;

    private void initViewModels() {
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        mUserAccessViewModel.init();
    }

    public static UserAccessManagementFragment newInstance() {
        return new UserAccessManagementFragment();
    }

    @Override
    public void normalResume() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViewModels();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onUserItemClick(UserObjectModel data) {
        mUserAccessViewModel.setSelectedChild(Profile.getInstance().getChildById(data.getUserObjectId()));

        Fragment fragment = UserRoleAccessListFragment.newInstance(mUserAccessViewModel.getSelectedChild());
        activityCallback.switchFragment(fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getString(R.string.more_menu_user_administration);
        setupTopbar(title, false, false);
    }

    @Override
    public void setupTopbar(@NotNull String title, boolean showAccept, boolean showCancel) {
        mTopBar.init(title);
        mTopBar.setAcceptVisibility(showAccept);
        mTopBar.setCancelVisibility(showCancel);
    }
}
