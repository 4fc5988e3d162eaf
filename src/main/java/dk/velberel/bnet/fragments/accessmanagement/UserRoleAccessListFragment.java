/*
 * Shows the user roles linked to one child and lets the user add or remove them. getRealView
 * builds the observers first and then sets up the view model, which is asked for the child's
 * roles. On success the roles are filtered and stored in the view model, and the swipeable adapter
 * and touch helper are built from them. The toolbar add button fetches suggested roles: with no
 * suggestions it opens the role form, otherwise a choice dialog either opens the form or attaches
 * a suggested role, and a successful attach re-fetches the list into the existing adapter. Swiping
 * a row, or picking remove from its action sheet, asks for confirmation and then ends the role
 * while dropping the row locally at once; the view model's list of child-associated roles is the
 * state that the adapter and the empty-list image read.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.adapters.GenericSwipeableAdapter;
import dk.velberel.bnet.adapters.UserItemHolder;
import dk.velberel.bnet.components.CustomGenericToolbar;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.fragments.settings.listeners.OnRoleItemClickListener;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.GenericSimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;
import dk.velberel.bnet.views.dialogs.DialogItemModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Serves as both the row click listener handed to the adapter and the toolbar action listener, so
 * both user entry points end up in this fragment's methods.
 */
public class UserRoleAccessListFragment extends BaseFragment implements OnRoleItemClickListener, View.OnClickListener
{
    //region Members
    public UserAccessViewModel mUserAccessViewModel;
    public View mMainView;
    public RecyclerView mRecycleView;
    /**
     * Set by newInstance, or taken from the view model in initViewModel when the fragment was
     * recreated and this field is null.
     */
    public Child mSelectedChild;
    /**
     * Handles the first load of the child's roles; on success it builds the adapter and touch
     * helper from scratch.
     */
    public Observer<RequestResponseResource<List<RoleUserModel>>> mRoleUserCreatedObserver;
    public Observer<RequestResponseResource<String>> mRoleUserAttachedObserver;
    /**
     * Handles the re-fetch after a suggested role is attached; on success it refreshes the
     * existing adapter instead of building a new one.
     */
    public Observer<RequestResponseResource<List<RoleUserModel>>> mRoleUserAttachedToChildObserver;
    public Observer<RequestResponseResource<List<BasicRoleUserModel>>> mChildSuggestedUserRolesObserver;
    public Observer<RequestResponseResource<String>> mEndUserRoleObserver;
    /**
     * Created only by the first successful load, so updateAdapter, initTouchHelper and
     * clearUserRole all rely on that load having completed.
     */
    public GenericSwipeableAdapter<RoleUserModel> mAdapter;
    //endregion

    //region Private methods
    private void init(Child selectedChild)
    {
        this.mSelectedChild = selectedChild;
    }

    private void initViews()
    {
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_user_management);
        // LinearLayoutManager defaults to a vertical list, which is the layout the rows use.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        mRecycleView.setLayoutManager(manager);
    }

    private void initViewModel()
    {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes and can hand the child back after recreation.
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        if (mSelectedChild == null)
        {
            mSelectedChild = mUserAccessViewModel.getSelectedChild();
        }

        mUserAccessViewModel.init();
        mUserAccessViewModel.setSelectedChild(mSelectedChild);
        // This observer must already exist, which is why getRealView calls initObservers before
        // initViewModel.
        mUserAccessViewModel.getChildCreatedUserRoles(mSelectedChild.id).observe(getViewLifecycleOwner(), mRoleUserCreatedObserver);
    }

    private void initObservers()
    {
        mChildSuggestedUserRolesObserver = stringRequestResponseResource ->
        {
            // Every observer first hides the progress indicator and shows it again only for
            // LOADING, so the indicator always matches the latest status.
            activityCallback.setProgressVisibility(false);
            if(stringRequestResponseResource != null)
            {
                switch (stringRequestResponseResource.getStatus())
                {
                    case SUCCESS:

                        if (stringRequestResponseResource.getData() != null)
                        {
                            // Suggestions are filtered first; when none are left there is nothing
                            // to choose from, so the form for a new role opens directly.
                            List<BasicRoleUserModel> roleUserModelList = mUserAccessViewModel.getBasicFilteredUserRoleData(stringRequestResponseResource.getData());
                            if(roleUserModelList.size() == 0)
                            {
                                switchToRoleAccessFormFragment();
                            }
                            else
                            {
                                buildMultipleChoiceRoleDialog(roleUserModelList);
                            }
                        }
                        else
                        {
                            // A successful response without data is treated the same as an empty
                            // suggestion list.
                            switchToRoleAccessFormFragment();
                        }

                        break;
                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;
                    case ERROR:
                        // The status code is passed on to the helper, which turns it into the
                        // user-facing error message.
                        UserAccessErrorHelper.handleErrorMessages(stringRequestResponseResource.getStatusCode(), this.context);
                        break;
                }
            }
        };

        mEndUserRoleObserver = stringRequestResponseResource ->
        {
            activityCallback.setProgressVisibility(false);
            if(stringRequestResponseResource != null)
            {
                switch (stringRequestResponseResource.getStatus())
                {
                    // Nothing to do on success because clearUserRole already removed the row and
                    // updated the stored list before the request finished.
                    case SUCCESS:
                        break;
                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;
                    case ERROR:
                        UserAccessErrorHelper.handleErrorMessages(stringRequestResponseResource.getStatusCode(), this.context);
                        break;
                }
            }
        };

        mRoleUserCreatedObserver = listRequestResponseResource ->
        {
            activityCallback.setProgressVisibility(false);
            if(listRequestResponseResource != null)
            {
                switch (listRequestResponseResource.getStatus())
                {
                    case SUCCESS:
                        // requireNonNull makes a SUCCESS that carries null data throw a
                        // NullPointerException here, not produce an empty list.
                        List<RoleUserModel> roleUserModelList = mUserAccessViewModel.getFilteredUserRoleData(Objects.requireNonNull(listRequestResponseResource.getData()));
                        mUserAccessViewModel.setChildAssociatedRoles(roleUserModelList);
                        // The adapter must exist before setEmptyStatus and initTouchHelper run,
                        // because the touch helper callback wraps this adapter.
                        initAdapter();
                        setEmptyStatus();
                        initTouchHelper();
                        break;
                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;
                    case ERROR:
                        UserAccessErrorHelper.handleErrorMessages(listRequestResponseResource.getStatusCode(), this.context);
                        break;
                }
            }
        };

        mRoleUserAttachedToChildObserver = listRequestResponseResource ->
        {
            activityCallback.setProgressVisibility(false);
            if(listRequestResponseResource != null)
            {
                switch (listRequestResponseResource.getStatus())
                {
                    case SUCCESS:
                        List<RoleUserModel> roleUserModelList = mUserAccessViewModel.getFilteredUserRoleData(Objects.requireNonNull(listRequestResponseResource.getData()));
                        mUserAccessViewModel.setChildAssociatedRoles(roleUserModelList);
                        // Reuses the adapter built by the first load, so only its data changes and
                        // the attached touch helper stays valid.
                        updateAdapter();
                        break;
                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;
                    case ERROR:
                        UserAccessErrorHelper.handleErrorMessages(listRequestResponseResource.getStatusCode(), this.context);
                        break;
                }
            }
        };

        mRoleUserAttachedObserver = stringRequestResponseResource ->
        {
            activityCallback.setProgressVisibility(false);
            if(stringRequestResponseResource != null)
            {
                switch (stringRequestResponseResource.getStatus())
                {
                    case SUCCESS:
                        // After a role is attached the child's roles are fetched again, with the
                        // attach-specific observer, so the new role shows up in the list.
                        mUserAccessViewModel.getChildCreatedUserRoles(mSelectedChild.id).observe(getViewLifecycleOwner(), mRoleUserAttachedToChildObserver);
                        break;
                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;
                }
            }
        };
    }

    private void initAdapter()
    {
        // The constructor copies the stored roles into a new LinkedList, so removals in the
        // adapter don't touch the view model's list directly; clearUserRole writes the result
        // back.
        mAdapter = new GenericSwipeableAdapter<RoleUserModel>(context, new LinkedList<>(mUserAccessViewModel.getChildAssociatedRoles()))
        {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder)
            {
                // Zero drag flags and only START as a swipe direction: rows can't be reordered and
                // can only be swiped toward the start edge.
                int swipeFlags = ItemTouchHelper.START;

                return ItemTouchHelper.Callback.makeMovementFlags(0, swipeFlags);
            }

            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent, int viewType)
            {
                View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_selection_item, parent, false);
                return new UserItemHolder(mainView);
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
            {
                UserItemHolder userItemHolder = (UserItemHolder) viewHolder;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
                {
                    // While swiping, the row content follows the finger and the red background is
                    // sized to the swiped distance, anchored at the end edge; for example dX =
                    // -120 gives a 120-pixel-wide background along the row's full height.
                    userItemHolder.getMainContainer().setTranslationX(dX);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)Math.abs(dX), userItemHolder.getMainContainer().getHeight());
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    userItemHolder.getNegativeBackground().setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, RoleUserModel item, final int position)
            {
                UserItemHolder userItemHolder = (UserItemHolder) holder;

                userItemHolder.getDisplayName().setText(item.getDisplayName());
                // The click passes the position captured at bind time, which onRoleItemClick later
                // uses for the delete dialog.
                userItemHolder.getMainView().setOnClickListener(v -> onRoleItemClick(item, position));
                userItemHolder.getProfilePicture().setInitials(GeneralUtils.getInitials(item.getDisplayName()));
                userItemHolder.setArrowVisibility(false);
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder holder, final int position, int direction)
            {
                // A swipe doesn't remove anything by itself; the confirmation dialog decides
                // whether the role ends or the row springs back.
                buildRoleUserDeleteDialog(position);
            }

            @Override
            public void onItemClear(RecyclerView.ViewHolder holder)
            {
                UserItemHolder userItemHolder = (UserItemHolder) holder;
                // Lets the holder reset its look once the swipe or touch interaction is over.
                userItemHolder.onItemClear();
            }
        };

        mRecycleView.setAdapter(mAdapter);
    }

    private void updateAdapter()
    {
        // The adapter takes the view model's freshly stored list, then the empty image is updated
        // to match it.
        mAdapter.updateData(mUserAccessViewModel.getChildAssociatedRoles());
        setEmptyStatus();
    }

    private void initTouchHelper()
    {
        // The generic callback forwards movement flags, swipes, drawing and clearing to the
        // adapter overrides defined in initAdapter.
        GenericSimpleItemTouchHelperCallback callback = new GenericSimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecycleView);
    }

    /**
     * Shared by the swipe handler and the row action sheet; position is the adapter index of the
     * role to end.
     */
    public void buildRoleUserDeleteDialog(int position)
    {
        String title = getString(R.string.more_menu_user_administration_close_user_access);
        String message = context.getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_user_access);

        String positiveLabel = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_accept);
        String negativeLabel = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_deny);

        AlertDialog.Builder buildAlert = new CustomMessageDialog(context, title, message);
        // Confirming ends the role at this position through clearUserRole.
        buildAlert.setPositiveButton(positiveLabel, (dialog, which) -> clearUserRole(mAdapter, position));
        // Declining rebinds the row, which brings the swiped-away view back into place.
        buildAlert.setNegativeButton(negativeLabel, (dialog, which) -> mAdapter.notifyItemChanged(position));
        buildAlert.show();
    }

    private void clearUserRole(GenericSwipeableAdapter<RoleUserModel> adapter, int position)
    {
        // The end-role request is started with the item at this position before the row is
        // removed; after removeItem the same index would point at another role or past the end.
        mUserAccessViewModel.endUserRole(adapter.getItem(position)).observe(getViewLifecycleOwner(), mEndUserRoleObserver);
        adapter.removeItem(position);
        // A full refresh is used after the removal, so every visible row is rebound.
        adapter.notifyDataSetChanged();

        // Writes the adapter's shortened list back to the view model, because setEmptyStatus and
        // later refreshes read that list.
        mUserAccessViewModel.setChildAssociatedRoles(adapter.getItems());
        setEmptyStatus();
    }

    private void setEmptyStatus()
    {
        ImageView emptyListImage = mMainView.findViewById(R.id.imageview_presentation_empty);
        // The empty-list image is shown only when the stored role list has no entries and is
        // hidden otherwise.
        if(mUserAccessViewModel.getChildAssociatedRoles().isEmpty())
        {
            emptyListImage.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyListImage.setVisibility(View.GONE);
        }
    }

    private void buildMultipleChoiceRoleDialog(List<BasicRoleUserModel> basicRoleUserModelList)
    {
        CustomMultipleChoiceDialog dialog = new CustomMultipleChoiceDialog(context);

        //region ItemBuilder
        ArrayList<DialogItemModel> dialogItem = new ArrayList<>();

        // The first entry is always the add-new action, with identifier "0", and it opens the role
        // form when chosen.
        DialogItemModel dialogItemModel = new DialogItemModel();
        dialogItemModel.setColorResource(context.getResources().getColor(R.color.azure_blue));
        dialogItemModel.setIdentifier(String.valueOf(0));
        dialogItemModel.setName(getString(R.string.more_menu_user_administration_action_sheet_add_new));
        dialogItem.add(dialogItemModel);

        for(BasicRoleUserModel basicRoleUserModel : basicRoleUserModelList)
        {
            DialogItemModel roleItem = new DialogItemModel();
            roleItem.setColorResource(context.getResources().getColor(R.color.azure_blue));
            roleItem.setName(basicRoleUserModel.getDisplayName());
            // The object id is stored as a string identifier and parsed back to an int when the
            // entry is clicked.
            roleItem.setIdentifier(String.valueOf(basicRoleUserModel.getObjectId()));

            dialogItem.add(roleItem);
        }

        dialog.init(dialogItem, getString(R.string.more_menu_user_administration_action_sheet_role_actions));
        //endregion

        dialog.setListViewListener((parent, view, position, id) ->
        {
            DialogItemModel clickedItem = (DialogItemModel) parent.getItemAtPosition(position);

            if(clickedItem.getIdentifier().equals("0"))
            {
                switchToRoleAccessFormFragment();
            }
            else
            {
                // The list position is reduced by one to skip the leading add-new entry; for
                // example position 2 maps to suggestion index 1.
                String userRole = basicRoleUserModelList.get(position - 1).getUserRoleyType();
                // Attaches the chosen role to the child for the current profile, using the role
                // type of the matching suggestion.
                mUserAccessViewModel.attachUserRoleToChild(Profile.getInstance().id, Integer.parseInt(clickedItem.getIdentifier()), userRole).observe(getViewLifecycleOwner(), mRoleUserAttachedObserver);
            }

            // The dialog closes in both branches once a choice is made.
            dialog.dismiss();
        });
        dialog.show();
    }

    private void switchToRoleAccessFormFragment()
    {
        // Opens the form with a blank model: id 0, empty text fields, the current date, unknown
        // gender, the Child role type and empty login credentials.
        RoleAccessFormFragment roleAccessFormFragment = RoleAccessFormFragment.newInstance(new RoleUserModel(0L, "", "", "", "", "", new Date(), Gender.Unknown, UserRoleType.Child.toString(), new RoleUserLoginCredentialsModel("", "")), mSelectedChild, RoleAccessManagementType.USER_ROLE_ACCESS);
        activityCallback.switchFragment(roleAccessFormFragment);
    }

    private void initToolbar()
    {
        CustomGenericToolbar toolbar = mMainView.findViewById(R.id.toolbar_fragment_user_management);
        // This fragment is the click listener; onClick only reacts to the toolbar action image.
        toolbar.setupToolbar(R.drawable.ic_action_add, this);
    }
    //endregion

    //region Public methods
    public static Fragment newInstance(Child selectedChild)
    {
        // The child is kept in a field instead of the arguments Bundle; when the system recreates
        // the fragment it is taken back from the retained view model.
        UserRoleAccessListFragment userRoleAccessListFragment = new UserRoleAccessListFragment();
        // Stores the child in the field through init before the fragment is returned.
        userRoleAccessListFragment.init(selectedChild);
        return userRoleAccessListFragment;
    }
    //endregion

    @Override
    public void normalResume()
    {

    }

    //region Overrides
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated first because the toolbar, the empty image and the recycler view
        // are all looked up inside it.
        mMainView = inflater.inflate(R.layout.fragment_user_management_role_list, container, false);
        initToolbar();
        // Observers are created before initViewModel, which starts observing the first roles load.
        initObservers();
        initViewModel();
        // A lifecycle-bound LiveData observer gets data only once its owner is started, so the
        // recycler view is assigned here before the load callback calls initAdapter.
        initViews();
        return mMainView;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.imageview_menu_toolbar_custom_action)
        {
            // Uses the child stored in the view model, which initViewModel set to the same child
            // as the field.
            mUserAccessViewModel.getSuggestedUserRoles(Profile.getInstance().id, mUserAccessViewModel.getSelectedChild().id).observe(getViewLifecycleOwner(), mChildSuggestedUserRolesObserver);
        }
    }

    @Override
    public void onRoleItemClick(RoleUserModel roleUserModel, final int itemPosition)
    {
        CustomMultipleChoiceDialog dialog = new CustomMultipleChoiceDialog(context);

        //region ItemBuilder
        ArrayList<DialogItemModel> dialogItem = new ArrayList<>();

        // The action sheet has a single remove entry, drawn in red.
        DialogItemModel actionRemove = new DialogItemModel();
        actionRemove.setName(getString(R.string.more_menu_user_administration_action_sheet_role_actions_remove_access));
        actionRemove.setColorResource(context.getResources().getColor(R.color.closedRed));
        // The localized name is used as the identifier and compared against the same string
        // resource on click.
        actionRemove.setIdentifier(actionRemove.getName());
        dialogItem.add(actionRemove);

        dialog.init(dialogItem, getString(R.string.more_menu_user_administration_action_sheet_role_actions));
        //endregion

        dialog.setListViewListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                DialogItemModel clickedItem = (DialogItemModel) parent.getItemAtPosition(position);

                if(clickedItem.getIdentifier().equals(getString(R.string.more_menu_user_administration_action_sheet_role_actions_remove_access)))
                {
                    // Uses the row position from bind time, not the position in this one-entry
                    // dialog.
                    buildRoleUserDeleteDialog(itemPosition);
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }
    //endregion
}
