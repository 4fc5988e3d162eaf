/*
 * Shows a child's vouchers and opens voucher forms. The child arrives as a UserObjectModel through
 * newInstance or setChild and is stored in the arguments. onViewCreated reads it back before the
 * view model is created and initialised with it. The list observer fills the adapter from the view
 * model's voucher items. Tapping a row opens that form for editing, while the toolbar add action
 * fetches the allowed voucher types and either opens the only one at once or offers a choice
 * dialog first. Both paths end in navigationToForm, which hands a GenericFormFragment to the
 * hosting activity.
 */
package dk.velberel.bnet.fragments.voucher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.image.NemBornMediaType;
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomEmptyListModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericIconValueModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.utils.TranslationManager;
import dk.velberel.bnet.viewmodels.voucher.VoucherViewModel;
import dk.velberel.bnet.views.CustomIconValueView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the vouchers of the selected child.
 * The items lead to generic forms.
 */
public class VoucherListFragment extends BaseGenericFormListFragment implements ChildConsumer {

    /**
     * Scoped to this fragment through ViewModelProviders and initialised in initViewModels with
     * the selected child model.
     */
    public VoucherViewModel mViewModel;

    public Observer<RequestResponseResource<List<FormListItemModel>>> mVoucherListItemObserver;
    /**
     * Rebuilt and registered each time the toolbar add action is tapped.
     */
    public Observer<RequestResponseResource<List<FormListItemModel>>> mVoucherTypesObserver;
    public Observer<CustomEmptyListModel> mEmptyModelObserver;

    /**
     * Set by newInstance or setChild and passed to the view model in initViewModels, so it must be
     * set before the view is created. init keeps it in the arguments too, and onViewCreated reads
     * it back from there, so a fragment recreated by the system still has it.
     */
    public UserObjectModel selectedUserObjectModel;

    public VoucherListFragment() { }

    /**
     * Keeps the model both in the field and in a new arguments bundle under the key userObject,
     * which replaces any earlier arguments. UserObjectModel must be Serializable for
     * putSerializable.
     */
    private void init(UserObjectModel model) {
        selectedUserObjectModel = model;
        Bundle args = new Bundle();
        args.putSerializable("userObject", model);
        setArguments(args);
    }

    private void initObservers() {
        mVoucherListItemObserver = new Observer<RequestResponseResource<List<FormListItemModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<FormListItemModel>> resource) {
                // Hides progress first on every emission and only LOADING turns it back on, so the
                // indicator follows the latest status.
                activityCallback.setProgressVisibility(false);
                if (resource == null) {
                    return;
                }

                switch (resource.getStatus()) {
                    case SUCCESS:
                        // Only a non-empty list rebuilds the adapter. For null or empty data the
                        // adapter is left as it is, and only the empty-list view changes, getting
                        // a model built with true instead of false.
                        if (resource.getData() != null && !resource.getData().isEmpty()) {
                            initAdapter(resource.getData());

                            emptyListView.setModel(new CustomEmptyListModel<>(false));
                        } else {
                            emptyListView.setModel(new CustomEmptyListModel<>(true));
                        }
                        break;
                    case ERROR:
                        // Errors show a short toast and leave the list and the empty-list view
                        // unchanged.
                        Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        break;
                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;
                }
            }
        };
    }

    /**
     * Use this to create the fragment: the no-argument constructor alone sets no arguments, and
     * onViewCreated reads the model from them.
     */
    public static VoucherListFragment newInstance(UserObjectModel model) {
        final VoucherListFragment fragment = new VoucherListFragment();
        fragment.init(model);
        return fragment;
    }

    private void requestVoucherTypes() {
        mVoucherTypesObserver = new Observer<RequestResponseResource<List<FormListItemModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<FormListItemModel>> resource) {
                activityCallback.setProgressVisibility(false);
                if(resource == null) {
                    return;
                }

                switch (resource.getStatus()) {
                    case SUCCESS:
                        // One allowed type opens a new form of that type at once, two or more open
                        // the picker, and an empty list does nothing beyond hiding the progress.
                        // The type item's id is passed as the voucherType argument.
                        if( resource.getData().size() == 1 ) {
                            // Show this one
                            navigationToForm(resource.getData().get(0).getId(), null);
                        } else if( resource.getData().size() > 1 ) {
                            // Show selection dialog
                            showChooseVoucherTypeDialog(resource.getData());
                        }
                        break;
                    case ERROR:
                        Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        break;
                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;
                }
            }
        };
        // Observed with the view's lifecycle owner, so updates are tied to the view's lifecycle
        // rather than the fragment's.
        mViewModel.getVoucherTypes().observe(getViewLifecycleOwner(), mVoucherTypesObserver);
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void initViewModels() {
        mViewModel = ViewModelProviders.of(this).get(VoucherViewModel.class);
        // init gets the child model on every view creation, even when ViewModelProviders returns
        // an existing view model instance.
        mViewModel.init(selectedUserObjectModel);
        mViewModel.getVoucherItems().observe(getViewLifecycleOwner(), mVoucherListItemObserver);
    }

    /**
     * Only one of the two arguments is used. A null id builds the URL for a new form of
     * voucherType; otherwise it builds the URL for the existing form id and ignores voucherType.
     * The parameter map always holds the child and institution object ids, plus either VoucherType
     * or FormId.
     */
    public void navigationToForm(String voucherType, String id) {
        String sendUrlLink, formUrl;
        Map<String, String> urlParameters = new HashMap<>();
        urlParameters.put(UrlHandler.FormatTypes.ChildObjectId.name(), String.valueOf(selectedUserObjectModel.getUserObjectId()));
        urlParameters.put(UrlHandler.FormatTypes.InstitutionObjectId.name(), String.valueOf(selectedUserObjectModel.getInstitutionObjectId()));

        if( id == null) {
            // new
            urlParameters.put(UrlHandler.FormatTypes.VoucherType.name(), voucherType);
            formUrl = UrlHandler.Links.GET_VOUCHER_FORM_WITH_TYPE.getFormattedUrl(urlParameters);
        } else {
            // edit
            urlParameters.put(UrlHandler.FormatTypes.FormId.name(), id);
            formUrl = UrlHandler.Links.GET_VOUCHER_FORM_WITH_ID.getFormattedUrl(urlParameters);
        }
        // Formatted after the branch, so the map it is built from already holds the type or form
        // id added there.
        sendUrlLink = UrlHandler.Links.SEND_VOUCHER_FORM_ITEM_MULTI_PART.getFormattedUrl(urlParameters);

        GenericFormFragment fragment = GenericFormFragment.newInstance(formUrl, sendUrlLink, NemBornMediaType.Voucher, null);
        activityCallback.switchFragment(fragment);
    }

    @Override
    public void onClick(View view) {
        // List rows are CustomIconValueView instances whose model carries the FormListItemModel,
        // and tapping one opens that existing form for editing. Rows with any other associated
        // data are ignored. The add icon set in setupToolbar triggers the voucher type request.
        if (view instanceof CustomIconValueView) {
            CustomGenericIconValueModel model = ((CustomIconValueView)view).getContainerModel();
            if( model.getAssociatedDataModel() instanceof FormListItemModel ) {
                navigationToForm(null,((FormListItemModel) model.getAssociatedDataModel()).getId());
            }
        } else if (view.getId() == R.id.imageview_menu_toolbar_custom_action) {
            requestVoucherTypes();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        // Observers must exist before initViewModels, which attaches mVoucherListItemObserver. The
        // child must be read back from the arguments before initViewModels passes it to the view
        // model.
        initObservers();
        selectedUserObjectModel = (UserObjectModel) getArguments().getSerializable("userObject");
        initViewModels();
    }

    @Override
    public void setChild(@NotNull Child child) {
        // Wraps the child and stores it the same way as newInstance. The view model only sees it
        // at the next onViewCreated.
        init(new UserObjectModel<>(child));
    }

    @Override
    public void setupToolbar() {
        // Registers this fragment as the toolbar's click handler, so taps on the add action reach
        // onClick.
        mToolbar.setupToolbar(R.drawable.ic_action_add, this);
    }

    /**
     * The keys are translated display names in a HashMap, so the dialog order follows the map and
     * not the list. Two types with the same translated name collapse into one entry, keeping the
     * later type.
     */
    public void showChooseVoucherTypeDialog(final List<FormListItemModel> allowedVoucherTypes) {
        String dialogTitle = getString(R.string.generic_form_voucher_choose_type_title);

        // Parse types to hashmap
        final HashMap<String, FormListItemModel> choices = new HashMap<>();
        for (FormListItemModel permittedVoucherType : allowedVoucherTypes) {
            choices.put(TranslationManager.Companion.getStringResourceByName(permittedVoucherType.getDisplayName(), context), permittedVoucherType);
        }
        // The listener captures this array, so the tapped index which maps straight back to the
        // label shown and then to its type.
        String[] choicesArr = choices.keySet().toArray(new String[choices.size()]);

        // Initialize dialog
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle("Choose item");
        builderSingle.setItems(choicesArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String key = choicesArr[which];
                FormListItemModel selectedFormItem = choices.get(key);
                // The chosen type opens a new form, just as when only one type is allowed.
                navigationToForm(selectedFormItem.getId(), null);
            }
        });

        final AlertDialog alert = builderSingle.create();

        alert.show();
    }
}
