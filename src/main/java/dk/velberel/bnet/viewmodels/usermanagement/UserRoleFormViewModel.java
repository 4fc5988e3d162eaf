/*
 * Holds the editable fields of a role form, seeds them from a RoleUserModel, and turns them into
 * requests over VolleyFeedHandles. init must run first, because it creates the handles and copies
 * each field. The screen then pushes edits through the setters and checks isValidInput. It then
 * builds a CreateUserRoleRequest with getBuiltUserRoleDataRequest and sends it with
 * createUserRole. Results come back through UserAccessViewModel's listeners as LiveData that
 * starts in a loading state.
 */
package dk.velberel.bnet.viewmodels.usermanagement;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The values of the role form: a child's own login (CHILD_ACCESS: username and password) or a new
 * user with a role on the child (USER_ROLE_ACCESS: names and a role). Starts from the role user
 * it is given.
 */
public class UserRoleFormViewModel extends ViewModel {

    public VolleyFeedHandles volleyFeedHandles;
    public Child selectedChild;
    public RoleUserModel roleModelData;
    public RoleAccessManagementType roleAccessManagementType;
    /**
     * Empty until setAvailableRoles is called. setSelectedRole indexes into it, so its order must
     * match the names the user picked from.
     */
    public List<TranslatedUserRoleTypeModel> availableRoles = new ArrayList<>();

    public String firstName, lastName, email, phone, username, password, roleType;
    public Date birthDay;
    public Gender gender;

    /**
     * data must not be null. A missing credentials object leaves username and password null, which
     * isValidInput treats as empty.
     */
    public void init(Child child, RoleUserModel data, RoleAccessManagementType type) {
        volleyFeedHandles = new VolleyFeedHandles();
        selectedChild = child;
        roleModelData = data;
        roleAccessManagementType = type;
        firstName = data.getFirstName();
        lastName = data.getLastName();
        email = data.getEmail();
        phone = data.getPhoneNumber();
        birthDay = data.getBirthday();
        gender = data.getGender();
        roleType = data.getRoleType();
        RoleUserLoginCredentialsModel credentials = data.getLoginCredentials();
        username = credentials == null ? null : credentials.getUsername();
        password = credentials == null ? null : credentials.getPassword();
    }

    public RoleAccessManagementType getRoleAccessManagementType() {
        return roleAccessManagementType;
    }

    public RoleUserModel getRoleModelData() {
        return roleModelData;
    }

    public LiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> getAvailableUserRoleResource() {
        MutableLiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> liveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.getAvailableUserRoles(UserAccessViewModel.listListener(liveData));
        return liveData;
    }

    public void setAvailableRoles(List<TranslatedUserRoleTypeModel> roles) {
        availableRoles = roles;
    }

    public List<String> getAvailableRolesDisplayNamesLocal() {
        List<String> names = new ArrayList<>();
        for (TranslatedUserRoleTypeModel role : availableRoles) {
            names.add(role.getDisplayName());
        }
        return names;
    }

    public void setSelectedRole(int index) {
        // The index comes from getAvailableRolesDisplayNamesLocal, which is built in the same
        // order from availableRoles, so position i maps back to the role shown at i. An index
        // outside the list throws IndexOutOfBoundsException.
        roleType = availableRoles.get(index).getUserRoleyType();
    }

    /** Takes the gender by its shown (translated) name. */
    public void setSelectedGender(String localizedText) {
        ApplicationContext context = ApplicationContext.getInstance();
        // The text is compared with the app's current string resources, so it must come from the
        // same locale. Any other text, including a blank one, gives Unknown, and a null text
        // throws NullPointerException.
        if (localizedText.equals(context.getString(R.string.more_menu_user_administration_create_user_gender_male))) {
            gender = Gender.Male;
        } else if (localizedText.equals(context.getString(R.string.more_menu_user_administration_create_user_gender_female))) {
            gender = Gender.Female;
        } else {
            gender = Gender.Unknown;
        }
    }

    public void setBirthDay(Date date) {
        birthDay = date;
    }

    public void setFirstName(String text) {
        firstName = text;
    }

    public void setLastName(String text) {
        lastName = text;
    }

    public void setEmail(String text) {
        email = text;
    }

    public void setPhone(String text) {
        phone = text;
    }

    public void setUsername(String text) {
        username = text;
    }

    public void setPassword(String text) {
        password = text;
    }

    /** A child's login needs a username and a password; a new user needs both names and a role. */
    public boolean isValidInput() {
        if (roleAccessManagementType == RoleAccessManagementType.CHILD_ACCESS) {
            return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
        }
        // Email, phone, birthday and gender are optional here, and TextUtils.isEmpty treats null
        // and "" alike.
        return !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(roleType);
    }

    /** The role user as filled in, granted by profileId on the selected child. */
    public CreateUserRoleRequest getBuiltUserRoleDataRequest(int profileId) {
        // Null names become empty before the join and the result is trimmed, so a first name Ann
        // with no last name gives "Ann", not "Ann ".
        String displayName = (text(firstName) + " " + text(lastName)).trim();
        // The objectId of the role user the form was opened with is carried over. Text fields are
        // sent as "" instead of null, while birthDay and gender may still be null. Credentials are
        // attached in both modes, as empty strings when unset.
        RoleUserModel roleUser = new RoleUserModel(roleModelData.getObjectId(), text(firstName), text(lastName), displayName,
                text(email), text(phone), birthDay, gender, text(roleType), new RoleUserLoginCredentialsModel(text(username), text(password)));
        // selectedChild must be non-null, or this throws NullPointerException.
        return new CreateUserRoleRequest(profileId, roleUser, selectedChild.id);
    }

    public LiveData<RequestResponseResource<String>> createUserRole(CreateUserRoleRequest request) {
        MutableLiveData<RequestResponseResource<String>> liveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.postUserRole(request, UserAccessViewModel.stringListener(liveData));
        return liveData;
    }

    /** Ends the login (or role) of the role user this form was opened with. */
    public LiveData<RequestResponseResource<String>> endUserRole() {
        // roleModelData's role type must name a UserRoleType constant, or valueOf throws inside
        // the shared endUserRole.
        return UserAccessViewModel.endUserRole(volleyFeedHandles, roleModelData);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
