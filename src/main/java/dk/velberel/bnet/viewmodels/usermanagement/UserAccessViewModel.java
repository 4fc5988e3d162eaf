/*
 * Loads and changes the role relations between users and a child over VolleyFeedHandles, turning
 * each callback into a LiveData. That LiveData starts in a loading state and is later set to
 * success or error. init must run before any request, because it creates the handles. Screens keep
 * the chosen child and its current roles here, and getBasicFilteredUserRoleData reads those roles
 * to hide users who are already attached. UserRoleFormViewModel also uses the static endUserRole,
 * listListener and stringListener.
 */
package dk.velberel.bnet.viewmodels.usermanagement;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The roles attached to a child and the users who may be given one. The child's own login (role
 * type Child) is kept out of the lists of other users.
 */
public class UserAccessViewModel extends ViewModel {

    /**
     * Stays null until init, and every request method below dereferences it.
     */
    public VolleyFeedHandles volleyFeedHandles;
    public Child selectedChild;
    /**
     * Starts as an empty list, so filtering works before setChildAssociatedRoles is called. The
     * setter stores the caller's list itself, so later changes to that list show up here.
     */
    public List<RoleUserModel> childAssociatedRoles = new ArrayList<>();

    public void init() {
        volleyFeedHandles = new VolleyFeedHandles();
    }

    public void setSelectedChild(Child child) {
        selectedChild = child;
    }

    public Child getSelectedChild() {
        return selectedChild;
    }

    public void setChildAssociatedRoles(List<RoleUserModel> roles) {
        childAssociatedRoles = roles;
    }

    public List<RoleUserModel> getChildAssociatedRoles() {
        return childAssociatedRoles;
    }

    /** The children of this profile that have a login of their own. */
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getExistingRoleUsers(int profileId) {
        // The LiveData is returned at once in its loading state, and listListener later sets it to
        // success or error.
        MutableLiveData<RequestResponseResource<List<RoleUserModel>>> liveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.getExistingUserRoles(profileId, listListener(liveData));
        return liveData;
    }

    /** Every role user created for the child, its own login included. */
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getChildCreatedUserRoles(int childId) {
        MutableLiveData<RequestResponseResource<List<RoleUserModel>>> liveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.getChildCreatedRoles(childId, listListener(liveData));
        return liveData;
    }

    /** Users known at the child's institution who could be given a role on the child. */
    public LiveData<RequestResponseResource<List<BasicRoleUserModel>>> getSuggestedUserRoles(int profileId, int childId) {
        MutableLiveData<RequestResponseResource<List<BasicRoleUserModel>>> liveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        // The institution is read from the child held by the Profile singleton, so the child must
        // already belong to that profile.
        int institutionId = Profile.getInstance().getChildById(childId).InstitutionId;
        volleyFeedHandles.getSuggestedAccessRoleUsers(institutionId, profileId, listListener(liveData));
        return liveData;
    }

    public LiveData<RequestResponseResource<String>> endUserRole(RoleUserModel roleUser) {
        return endUserRole(volleyFeedHandles, roleUser);
    }

    /**
     * Ends the role as of today. The role is named by the user's id and the number of its role type
     * (the position in UserRoleType).
     */
    static LiveData<RequestResponseResource<String>> endUserRole(VolleyFeedHandles volleyFeedHandles, RoleUserModel roleUser) {
        MutableLiveData<RequestResponseResource<String>> liveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        // Today's date is formatted as yyyy-MM-dd in the device's default time zone and sent as
        // the role's end date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The role type string must match a UserRoleType constant name exactly, or valueOf throws
        // IllegalArgumentException. The server receives the constant's ordinal, so the first
        // constant is sent as 0.
        int roleTypeId = UserRoleType.valueOf(roleUser.getRoleType()).ordinal();
        volleyFeedHandles.putEndUserRole((int) roleUser.getObjectId(), roleTypeId, today, new NetworkListener<JSONObject>() {
            @Override
            public void onError(String message, int status) {
                liveData.setValue(RequestResponseResource.Companion.error(message, null, status));
            }

            @Override
            public void acceptResponse(JSONObject response) {
                // The response is passed on as its JSON text, and a null response gives a success
                // with null data. A status of 200 is recorded whatever the server sent.
                liveData.setValue(RequestResponseResource.Companion.success(response == null ? null : response.toString(), 200));
            }
        });
        return liveData;
    }

    /** Gives the user (objectId) the role on the selected child, granted by grantedBy. */
    public LiveData<RequestResponseResource<String>> attachUserRoleToChild(int grantedBy, int objectId, String roleType) {
        MutableLiveData<RequestResponseResource<String>> liveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        // selectedChild must be set before this call, or reading its id throws
        // NullPointerException.
        AddAdditionalRelationToUserRequest request = new AddAdditionalRelationToUserRequest(grantedBy, objectId, selectedChild.id, roleType);
        volleyFeedHandles.postRoleRelationToUser(request, stringListener(liveData));
        return liveData;
    }

    /** The role users other than the child's own login. */
    public List<RoleUserModel> getFilteredUserRoleData(List<RoleUserModel> roleUsers) {
        List<RoleUserModel> filtered = new ArrayList<>();
        // Keeps the input order. A role with a null type is kept, because equals is called on the
        // constant's name and not on the role type.
        for (RoleUserModel roleUser : roleUsers) {
            if (!UserRoleType.Child.name().equals(roleUser.getRoleType())) {
                filtered.add(roleUser);
            }
        }
        return filtered;
    }

    /** The suggested users that are not a child and have no role on the selected child yet. */
    public List<BasicRoleUserModel> getBasicFilteredUserRoleData(List<BasicRoleUserModel> suggestedUsers) {
        List<BasicRoleUserModel> filtered = new ArrayList<>();
        for (BasicRoleUserModel suggested : suggestedUsers) {
            boolean attached = false;
            // Each suggestion is compared with every current role by objectId, and the loop does
            // not stop at the first match. So 20 suggestions and 5 roles give 100 comparisons.
            for (RoleUserModel roleUser : childAssociatedRoles) {
                attached |= roleUser.getObjectId() == suggested.getObjectId();
            }
            // A user who matches any role on the child, whatever that role's type, is dropped, and
            // so is a suggestion whose type is Child.
            if (!attached && !UserRoleType.Child.name().equals(suggested.getUserRoleyType())) {
                filtered.add(suggested);
            }
        }
        return filtered;
    }

    /**
     * Turns an array callback into a list resource. Success always records status 200, and a null
     * array becomes success with null data rather than an empty list. Arrays.asList wraps the
     * array, so the list has a fixed size.
     */
    static <T> NetworkListener<T[]> listListener(MutableLiveData<RequestResponseResource<List<T>>> liveData) {
        return new NetworkListener<T[]>() {
            @Override
            public void onError(String message, int status) {
                liveData.setValue(RequestResponseResource.Companion.error(message, null, status));
            }

            @Override
            public void acceptResponse(T[] response) {
                liveData.setValue(RequestResponseResource.Companion.success(response == null ? null : Arrays.asList(response), 200));
            }
        };
    }

    /**
     * Works like listListener but passes the string response through unchanged, null included.
     */
    static NetworkListener<String> stringListener(MutableLiveData<RequestResponseResource<String>> liveData) {
        return new NetworkListener<String>() {
            @Override
            public void onError(String message, int status) {
                liveData.setValue(RequestResponseResource.Companion.error(message, null, status));
            }

            @Override
            public void acceptResponse(String response) {
                liveData.setValue(RequestResponseResource.Companion.success(response, 200));
            }
        };
    }
}
