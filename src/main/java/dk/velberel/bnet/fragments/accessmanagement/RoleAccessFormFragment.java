/*
 * Builds and runs a form for creating a user role or a child's login access, and for withdrawing
 * that access. A static factory stores the role model, child and access type on the instance, and
 * view creation hands them to a UserRoleFormViewModel. The access type then chooses which fields
 * are built. Each text field, spinner and the date picker pushes its value into that view model as
 * the user edits, so the view model holds the whole form state. The top bar's accept action
 * validates that state and submits a create request. Three LiveData observers turn request status
 * into progress, toasts, error messages or leaving the screen.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.CustomFormSelectableTextHintView;
import dk.velberel.bnet.area.genericform.views.CustomFormSpinnerView;
import dk.velberel.bnet.area.genericform.views.CustomFormTextInputView;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.viewmodels.usermanagement.UserRoleFormViewModel;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RoleAccessFormFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    public Child mSelectedChild;
    public RoleUserModel mData;
    public RoleAccessManagementType mAccessType;
    public UserRoleFormViewModel mViewModel;
    public Observer<RequestResponseResource<String>> mCloseUserAccessObserver;
    public Observer<RequestResponseResource<String>> mUserRoleCreateObserver;
    public Observer<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> mUserRoleTypeObserver;

    public View mMainView;

    public LinearLayout mLayoutFormContainer;

    public Button mBtnCloseUserAccess;
    public CustomFormSpinnerView mSelectRole;
    public CustomFormSelectableTextHintView mSelectBirthday;
    public CustomFormSpinnerView mSelectGender;
    public CustomFormTextInputView mUsernameView;
    public CustomFormTextInputView mPasswordView;
    public CustomFormTextInputView mEmailView;
    public CustomFormTextInputView mPhoneView;
    public CustomFormTextInputView mFirstNameView;
    public CustomFormTextInputView mLastNameView;

    public MenuTopbar topbar;

    /**
     * Appends the email and phone fields to the form container, so mLayoutFormContainer must
     * already be found. Each field gets its own GenericTextWatcher, which routes typed text to the
     * view model by the field's id.
     */
    private void buildBasicInfoForm() {
        mEmailView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmailView.setId(R.id.customformitem_user_management_form_email);
        mEmailView.setInputWatcher(new GenericTextWatcher(mEmailView));
        mLayoutFormContainer.addView(mEmailView);

        mPhoneView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_phone_number), InputType.TYPE_CLASS_PHONE);
        mPhoneView.setId(R.id.customformitem_user_management_form_phone);
        mPhoneView.setInputWatcher(new GenericTextWatcher(mPhoneView));
        mLayoutFormContainer.addView(mPhoneView);
    }

    /**
     * Opens a date picker set to today's date. This fragment is the date-set listener, so the
     * chosen date arrives in onDateSet.
     */
    private void buildBirthDateWheelPickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener onDateSetListener = this;
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, onDateSetListener, currentYear, currentMonth, currentDayOfMonth);
        datePickerDialog.show();
    }

    /**
     * Appends the username and password fields used for child access. The password field uses the
     * password input variation, so the text is masked.
     */
    private void buildChildAccessForm() {
        mUsernameView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_username));
        mUsernameView.setId(R.id.customformitem_user_management_form_username);
        mUsernameView.setInputWatcher(new GenericTextWatcher(mUsernameView));
        mLayoutFormContainer.addView(mUsernameView);

        mPasswordView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordView.setId(R.id.customformitem_user_management_form_password);
        mPasswordView.setInputWatcher(new GenericTextWatcher(mPasswordView));
        mLayoutFormContainer.addView(mPasswordView);
    }

    /**
     * Asks for confirmation before ending the role. Only the positive button starts the
     * endUserRole request, and mCloseUserAccessObserver then reports its result. The negative
     * button just dismisses the dialog, so nothing is sent.
     */
    private void buildCloseAccessConfirmDialog() {
        String dialogTitle = getString(R.string.more_menu_user_administration_close_user_access);
        String dialogMessage = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete);
        String acceptText = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_accept);
        String cancelText = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_deny);

        AlertDialog.Builder builder = new CustomMessageDialog(this.context, dialogTitle, dialogMessage);
        // The observer is bound to the view's lifecycle owner, so results stop arriving once the
        // form's view is destroyed.
        builder.setPositiveButton(acceptText, (dialogInterface, i) -> mViewModel.endUserRole().observe(getViewLifecycleOwner(), mCloseUserAccessObserver));
        builder.setNegativeButton(cancelText, (dialogInterface, i) -> dialogInterface.dismiss());

        builder.show();
    }

    /**
     * Builds the full user-role form in this order: first name, last name, role spinner, birthday
     * picker and gender spinner, then the shared email and phone fields. The role spinner starts
     * empty and is filled later by mUserRoleTypeObserver.
     */
    private void buildUserRoleAccessForm() {
        mFirstNameView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_firstname));
        mFirstNameView.setId(R.id.customformitem_user_management_form_firstname);
        mFirstNameView.setInputWatcher(new GenericTextWatcher(mFirstNameView));
        mLayoutFormContainer.addView(mFirstNameView);

        mLastNameView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_lastname));
        mLastNameView.setId(R.id.customformitem_user_management_form_lastname);
        mLastNameView.setInputWatcher(new GenericTextWatcher(mLastNameView));
        mLayoutFormContainer.addView(mLastNameView);

        mSelectRole = new CustomFormSpinnerView(context, getString(R.string.more_menu_user_administration_create_user_role));
        mSelectRole.setId(R.id.customformitem_user_management_form_roletype);
        mLayoutFormContainer.addView(mSelectRole);

        // This fragment is the birthday view's click listener, so taps reach onClick under the
        // birthdate id and open the date picker.
        mSelectBirthday = new CustomFormSelectableTextHintView(context, getString(R.string.more_menu_user_administration_create_user_birthday), this);
        mSelectBirthday.setId(R.id.customformitem_user_management_form_birthdate);
        mLayoutFormContainer.addView(mSelectBirthday);

        mSelectGender = new CustomFormSpinnerView(context, getString(R.string.more_menu_user_administration_create_user_gender), getGenderList());
        mSelectGender.setId(R.id.customformitem_user_management_form_gender);
        mLayoutFormContainer.addView(mSelectGender);

        buildBasicInfoForm();
    }

    /**
     * The order of this list is the order of the gender spinner items. The selected item's display
     * text, not its index, is what reaches the view model.
     */
    private List<String> getGenderList() {
        List<String> genderList = new ArrayList<>();
        genderList.add(getString(R.string.more_menu_user_administration_create_user_gender_male));
        genderList.add(getString(R.string.more_menu_user_administration_create_user_gender_female));
        return genderList;
    }

    /**
     * Only stores the arguments in fields. The view model is not created until view creation,
     * where initViewModels passes these values on.
     */
    private void init(RoleUserModel modelData, Child childData, RoleAccessManagementType accessType) {
        mSelectedChild = childData;
        mData = modelData;
        mAccessType = accessType;
    }

    /**
     * Creates the three request observers. This must run before initViewModels, because that
     * method already registers mUserRoleTypeObserver. Every observer first hides progress on any
     * non-null result, and only the LOADING branch shows it again. So a LOADING update followed by
     * SUCCESS shows the indicator and then hides it.
     */
    private void initObservers() {
        mUserRoleCreateObserver = res -> {
            if (res != null) {
                activityCallback.setProgressVisibility(false);
                switch (res.getStatus()) {
                    // After a create succeeds, child access shows a confirmation toast, and either
                    // type clears the accept button's progress and pops this fragment.
                    case SUCCESS:
                        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)) {
                            String message = getString(R.string.more_menu_user_administration_alert_child_access_created);
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        } else if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)) {
                        }
                        this.topbar.setProgressVisibleOnlyAccept(false);
                        activityCallback.removeLastFragment();
                        break;

                    // The request failed. Accept progress is cleared so the form can be
                    // resubmitted, and the status code is passed to UserAccessErrorHelper for the
                    // message.
                    case ERROR:
                        this.topbar.setProgressVisibleOnlyAccept(false);
                        UserAccessErrorHelper.handleErrorMessages(res.getStatusCode(), context);
                        break;

                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;
                    default:
                        break;
                }
            }
        };

        // Handles the result of endUserRole. On success it shows a withdrawn toast and leaves this
        // screen, and on error it leaves the form open.
        mCloseUserAccessObserver = res -> {
            if (res != null) {
                activityCallback.setProgressVisibility(false);
                switch (res.getStatus()) {
                    case SUCCESS:
                        String message = getString(R.string.more_menu_user_administration_alert_child_access_withdrawn);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        activityCallback.removeLastFragment();
                        break;

                    case ERROR:
                        UserAccessErrorHelper.handleErrorMessages(res.getStatusCode(), context);
                        break;

                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;

                    default:
                        break;
                }
            }
        };

        // Receives the list of role types, which is registered only for USER_ROLE_ACCESS. On
        // success the list is stored in the view model before the spinner is filled, because
        // setupRoleAccessViewValues reads the display names back from the view model.
        mUserRoleTypeObserver = res -> {
            if (res != null) {
                activityCallback.setProgressVisibility(false);
                switch (res.getStatus()) {
                    case SUCCESS:
                        mViewModel.setAvailableRoles(res.getData());
                        setupRoleAccessViewValues();
                        break;

                    case ERROR:
                        UserAccessErrorHelper.handleErrorMessages(res.getStatusCode(), context);
                        break;

                    case LOADING:
                        activityCallback.setProgressVisibility(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Finds the top bar in the inflated view and sets an empty title. Accept is the form's only
     * submit path, and the cancel button is hidden.
     */
    private void initTopbar() {
        this.topbar = mMainView.findViewById(R.id.topbar_fragment_user_management_form);
        this.topbar.init("", new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                validateFormInput();
            }

            @Override
            public void cancel() {
            }
        });
        this.topbar.setCancelVisibility(false);
    }

    /**
     * The view model is scoped to this fragment and seeded with the values stored by newInstance.
     * Only the user-role flow requests available role types, because only that form has a role
     * spinner.
     */
    private void initViewModels() {
        mViewModel = ViewModelProviders.of(this).get(UserRoleFormViewModel.class);
        mViewModel.init(mSelectedChild, mData, mAccessType);

        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)) {
            mViewModel.getAvailableUserRoleResource().observe(getViewLifecycleOwner(), mUserRoleTypeObserver);
        }
    }

    private void initViews() {
        mLayoutFormContainer = mMainView.findViewById(R.id.linearlayout_container_fragment_user_management_form);
        mBtnCloseUserAccess = mMainView.findViewById(R.id.button_user_management_form_close_access);
    }

    /**
     * Creates the fragment with its arguments assigned directly to fields; no arguments Bundle is
     * used.
     */
    public static RoleAccessFormFragment newInstance(RoleUserModel data, Child selected, RoleAccessManagementType accessType) {
        RoleAccessFormFragment roleAccessFormFragment = new RoleAccessFormFragment();
        roleAccessFormFragment.init(data, selected, accessType);
        return roleAccessFormFragment;
    }

    private void setupChildAccessListeners() {
        mBtnCloseUserAccess.setOnClickListener(this);
    }

    /**
     * Pre-fills the child-access fields from the stored role model. It reads login credentials,
     * email and phone, so the model and its credentials must be present. The close-access button
     * shows only when getHasAccess is true, and is removed from the layout otherwise.
     */
    private void setupChildAccessViewValues() {
        RoleUserModel roleUserModel = mViewModel.getRoleModelData();
        mUsernameView.setText(roleUserModel.getLoginCredentials().getUsername());
        mPasswordView.setText(roleUserModel.getLoginCredentials().getPassword());
        mEmailView.setText(roleUserModel.getEmail());
        mPhoneView.setText(roleUserModel.getPhoneNumber());
        // For example, with getHasAccess false the button is set to GONE, so there is no path to
        // buildCloseAccessConfirmDialog.
        mBtnCloseUserAccess.setVisibility(roleUserModel.getHasAccess() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the role spinner from the names the view model derives from the stored role list. The
     * spinner's positions match that list, which is why the role listener passes an index.
     */
    private void setupRoleAccessViewValues() {
        mSelectRole.setSpinnerValues(mViewModel.getAvailableRolesDisplayNamesLocal());
    }

    /**
     * Connects both spinners to the view model. Gender is stored as its displayed string and role
     * as its position. These listeners exist only in the user-role flow, because the child form
     * has no spinners.
     */
    private void setupUserRoleAccessListeners() {
        mSelectGender.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItem = adapterView.getItemAtPosition(i).toString();
                mViewModel.setSelectedGender(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mSelectRole.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the position, not the label, so the view model must resolve it against
                // the same list the spinner was filled from.
                mViewModel.setSelectedRole(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Only child access has values to pre-fill here. The user-role spinner is filled
     * asynchronously by its observer instead.
     */
    private void setupViewValues() {
        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)) {
            setupChildAccessViewValues();
        }
    }

    /**
     * Sends a create request only when the view model accepts the current state. The request
     * carries the id of the signed-in Profile. On invalid input it shows a long toast and clears
     * the accept button's progress, so the user can correct fields and try again.
     */
    private void validateFormInput() {
        if (mViewModel.isValidInput()) {
            CreateUserRoleRequest createUserRoleRequest = mViewModel.getBuiltUserRoleDataRequest(Profile.getInstance().id);
            mViewModel.createUserRole(createUserRoleRequest).observe(getViewLifecycleOwner(), mUserRoleCreateObserver);
        } else {
            Toast.makeText(context, getString(R.string.more_menu_user_administration_alert_error_in_inputs), Toast.LENGTH_LONG).show();
            this.topbar.setProgressVisibleOnlyAccept(false);
        }
    }

    @Override
    public void normalResume() {
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_user_management_form, container, false);

        initObservers();
        initViewModels();
        initViews();
        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)) {
            buildChildAccessForm();
            buildBasicInfoForm();
            setupChildAccessListeners();
        } else {
            buildUserRoleAccessForm();
            setupUserRoleAccessListeners();
        }

        setupViewValues();
        initTopbar();
        return mMainView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_user_management_form_close_access:
                buildCloseAccessConfirmDialog();
                break;

            case R.id.customformitem_user_management_form_birthdate:
                buildBirthDateWheelPickerDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar datePickedCalendar = DateUtil.getSetCalendar(year, month, dayOfMonth);
        String datePickedText = DateUtil.getDeviceLocaleFormattedDateString(3, LocaleUtils.getAppLocale(), datePickedCalendar);
        mSelectBirthday.setButtonHint(datePickedText);
        mViewModel.setBirthDay(datePickedCalendar.getTime());
    }

    /**
     * Watches one form field and forwards its complete text to the matching view-model setter
     * after every edit. The field is identified by its view id, so each field's id must be set to
     * one of the ids below for its text to be stored.
     */
    public class GenericTextWatcher implements TextWatcher {
        public View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The full current text is sent each time, not just the change. For example, typing
            // "a" and then "b" stores "a" and then "ab".
            String typedText = editable.toString();
            switch (this.view.getId()) {
                case R.id.customformitem_user_management_form_firstname:
                    mViewModel.setFirstName(typedText);
                    break;

                case R.id.customformitem_user_management_form_lastname:
                    mViewModel.setLastName(typedText);
                    break;

                case R.id.customformitem_user_management_form_email:
                    mViewModel.setEmail(typedText);
                    break;

                case R.id.customformitem_user_management_form_phone:
                    mViewModel.setPhone(typedText);
                    break;

                case R.id.customformitem_user_management_form_username:
                    mViewModel.setUsername(typedText);
                    break;

                case R.id.customformitem_user_management_form_password:
                    mViewModel.setPassword(typedText);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }
}
