/*
 * Lists the signed-in profile's children, marks each as having access or not, and opens an access
 * form for a child when it is tapped. getRealView inflates the layout, sets up the top bar and
 * list, builds both observers, and then subscribes to the existing role users for the profile id.
 * That result is merged with the profile's child list into list rows. A tap stores the selected
 * child in the view model and then fetches that child's roles, and the second observer picks the
 * matching role, or a blank one, for the form.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.adapters.GenericAdapter;
import dk.velberel.bnet.adapters.UserItemHolder;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;
import dk.velberel.bnet.models.UserDescriptionModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChildAccessFragment extends BaseAccessManagementFragment implements OnUserItemClickListener {

    public View mMainView;
    public RecyclerView mRecycleView;
    public UserAccessViewModel mUserAccessViewModel;
    /**
     * Subscribed to a new request on every list tap in onUserItemClick. Its SUCCESS branch reads
     * the selected child from the view model, so that child must be set before this observer
     * fires.
     */
    public Observer<RequestResponseResource<List<RoleUserModel>>> mChildCreatedUserRoleObserver;
    /**
     * Subscribed once in initViewModels to the profile's existing role users. Each SUCCESS update
     * rebuilds the list adapter.
     */
    public Observer<RequestResponseResource<List<RoleUserModel>>> mExistingRoleUserObserver;



    /* ##########################################################################
    #################################  Override  #################################
    ########################################################################## */
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_user_management, container, false);
        initTopbar();
        initViews();
        // Must run before initViewModels, which passes mExistingRoleUserObserver to observe; in
        // the other order that field would still be null when handed over.
        initObservers();
        initViewModels();
        return mMainView;
    }

    @Override
    public void normalResume() {

    }







    /* ##########################################################################
    ###################################  Init  ###################################
    ########################################################################## */
    private void initTopbar() {
        MenuTopbar menuTopbar = mMainView.findViewById(R.id.topbar_fragment_user_management);
        menuTopbar.init(getString(R.string.more_menu_child_access_management));
        // The screen is a plain selection list, so the top bar's accept and cancel actions are
        // hidden.
        menuTopbar.getCancel().setVisibility(View.GONE);
        menuTopbar.getAccept().setVisibility(View.GONE);
    }

    private void initViews() {
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_user_management);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecycleView.setLayoutManager(layoutManager);
    }
    private void initObservers() {
        mChildCreatedUserRoleObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> listRequestResponseResource) {
                // Progress is hidden on every update and shown again only for LOADING, so it ends
                // hidden after SUCCESS, after ERROR and after a null resource.
                activityCallback.setProgressVisibility(false);
                if (listRequestResponseResource != null) {
                    switch (listRequestResponseResource.getStatus()) {
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case SUCCESS:
                            // The role is chosen from the returned list by the child id stored in
                            // onUserItemClick, and the same stored child is also passed to the
                            // form.
                            RoleAccessFormFragment accessFormFragment = RoleAccessFormFragment.newInstance(getSelectedChildRole(listRequestResponseResource.getData()),
                                                                                                           mUserAccessViewModel.getSelectedChild(),
                                                                                                           RoleAccessManagementType.CHILD_ACCESS);
                            activityCallback.switchFragment(accessFormFragment);
                            break;
                        case ERROR:
                            // Errors are reported from the HTTP-style status code alone; the list
                            // and the current fragment stay as they are.
                            UserAccessErrorHelper.handleErrorMessages(listRequestResponseResource.getStatusCode(), context);
                            break;
                    }
                }
            }
        };

        mExistingRoleUserObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> listRequestResponseResource) {
                activityCallback.setProgressVisibility(false);
                if (listRequestResponseResource != null) {
                    switch (listRequestResponseResource.getStatus()) {
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case SUCCESS:
                            // Combines the child list held by the Profile singleton with the
                            // fetched role users. The singleton must already hold the children
                            // when this update arrives.
                            initAdapter(getChildRoleList(Profile.getInstance().childList, listRequestResponseResource.getData()));
                            break;
                        case ERROR:
                            UserAccessErrorHelper.handleErrorMessages(listRequestResponseResource.getStatusCode(), context);
                            break;
                    }
                }
            }
        };
    }

    private void initViewModels() {
        // The view model is scoped to this fragment, so the selected child it keeps is shared
        // between the click handler and the observers.
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        mUserAccessViewModel.init();

        // Observing with the view lifecycle owner ties this subscription to the fragment's view
        // rather than to the fragment itself.
        mUserAccessViewModel.getExistingRoleUsers(Profile.getInstance().id).observe(getViewLifecycleOwner(), mExistingRoleUserObserver);
    }

    public static ChildAccessFragment newInstance() {
        ChildAccessFragment fragment = new ChildAccessFragment();
        fragment.init();
        return fragment;
    }

    private void init() {

    }

    private List<UserObjectModel> getChildRoleList(List<Child> childList, List<RoleUserModel> existingRoleUsers) {
        return parseToUserModel(childList, existingRoleUsers);
    }

    private void initAdapter(List<UserObjectModel> userObjectModels) {
        // A new adapter is built on each successful fetch and replaces any earlier one, so the
        // rows always reflect the latest role-user list.
        GenericAdapter genericAdapter = new GenericAdapter<UserObjectModel>(context, userObjectModels) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_selection_item, parent, false);
                return new UserItemHolder(v);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, UserObjectModel uum, int position) {
                //set Name
                ((UserItemHolder) holder).getDisplayName().setText(uum.getName());
                //set onClick
                ((UserItemHolder) holder).getMainView().setOnClickListener(v -> onUserItemClick(uum));
                //set Profile picture
                ((UserItemHolder) holder).getProfilePicture().setInitials(GeneralUtils.getInitials(uum.getName()));
                ((UserItemHolder) holder).getProfilePicture().setImageUrl(uum.getProfileImageUrl(), VolleySingleton.getInstance().getImageLoader());
                //set description text + color
                ((UserItemHolder)holder).getDescription().setText(uum.getDescription().getDescriptionText());
                ((UserItemHolder)holder).getDescription().setTextColor(context.getResources().getColor(uum.getDescription().getColorResource()));
            }
        };

        mRecycleView.setAdapter(genericAdapter);

    }



    /* ##########################################################################
     ###################################  Logic  ##################################
     ########################################################################## */
    private List<UserObjectModel> parseToUserModel(List<Child> childList, List<RoleUserModel> existingRoleUsers)
    {
        // Produces one row per child, in the child list's order. An empty child list gives an
        // empty list, and role users that match no child add no rows.
        List<UserObjectModel> userObjectModels = new ArrayList<>();

        for (Child child:childList)
        {
            UserObjectModel userObjectModel = new UserObjectModel(child.id, child.name, child.profileImageUrl);
            userObjectModel.setProfileImageUrl(child.getProfileImageUrl());

            //Set generic description
            userObjectModels.add(userObjectModel);
            // Every row first gets the "no access" text. The inner loop overwrites it when a role
            // user matches the child. Both texts use the same grey colour, so only the wording
            // differs.
            userObjectModel.setDescription(new UserDescriptionModel(getString(R.string.more_menu_child_access_management_no_access),
                                                                    R.color.grayed_out_text));

            for (RoleUserModel roleUserModel:existingRoleUsers)
            {
                // A child counts as having access when any role user's object id equals its id.
                // For example, with child id 7 and role users whose object ids are 3 and 7, the
                // second one matches and the row reads "has access". Several matches set the same
                // text again and change nothing.
                if(child.id == roleUserModel.getObjectId())
                {
                    //Set has access description
                    userObjectModel.setDescription(new UserDescriptionModel(getString(R.string.more_menu_child_access_management_has_access),
                                                                            R.color.grayed_out_text));
                }
            }
        }

        return userObjectModels;
    }

    private RoleUserModel getSelectedChildRole(List<RoleUserModel> existingRoleUserModels)
    {
        // Null data skips the search and falls through to the placeholder below.
        if (existingRoleUserModels != null) {
            for (RoleUserModel roleUserModel : existingRoleUserModels) {
                if (roleUserModel.getObjectId() == mUserAccessViewModel.getSelectedChild().id) {
                    // The first role user whose object id matches the selected child is flagged as
                    // having access before it is returned. This changes that object inside the
                    // fetched list.
                    roleUserModel.setHasAccess(true);
                    return roleUserModel;
                }
            }
        }

        // With no match, the form receives a placeholder that carries only the selected child's
        // id, the Child role type, Unknown gender, the current date and empty strings and
        // credentials.
        return new RoleUserModel(mUserAccessViewModel.getSelectedChild().id,
                "",
                "",
                "",
                "",
                "",
                new Date(),
                Gender.Unknown,
                UserRoleType.Child.toString(),
                new RoleUserLoginCredentialsModel("", ""));
    }

    /* ##########################################################################
    ######################################  Listeners  #########################
    ########################################################################## */
    @Override
    public void onUserItemClick(UserObjectModel uum) {
        // The child is stored before the request starts because mChildCreatedUserRoleObserver
        // reads it back from the view model when results arrive.
        mUserAccessViewModel.setSelectedChild(Profile.getInstance().getChildById(uum.getUserObjectId()));
        // The LiveData returned for this child's id is observed with the shared observer, whose
        // SUCCESS branch switches to the access form.
        mUserAccessViewModel.getChildCreatedUserRoles(uum.getUserObjectId())
                            .observe(getViewLifecycleOwner(), mChildCreatedUserRoleObserver);
    }

}
