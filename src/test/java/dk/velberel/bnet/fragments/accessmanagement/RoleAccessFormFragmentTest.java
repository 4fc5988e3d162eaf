/*
 * Checks that RoleAccessFormFragment, given a blank child user and the CHILD_ACCESS type, refuses
 * to submit without a password and, once one is typed, posts a creation body built from the
 * signed-in profile, the child and the typed credentials. The test stubs the create endpoint,
 * signs in profile 100 with child 7, places the form in BNetActivity and waits for its topbar
 * before typing.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** A child's own login, made through RoleAccessFormFragment as the child-access screen opens it. */
@RunWith(AppTestRunner.class)
public class RoleAccessFormFragmentTest {
    private static final String CREATE = "/userrole/createuserinrole";

    @Test
    public void createsAChildLoginAndRefusesOneWithoutPassword() throws Exception {
        BackendStub backend = Backend.fresh().on("POST", CREATE, 200, "");
        Profile.setSelf(new Gson().fromJson("{\"Id\":100,\"Children\":[{\"Id\":7,\"InstitutionId\":3,\"Institution\":{\"InstitutionId\":3},\"DisplayName\":\"Anna\",\"State\":\"CheckedIn\"}]}", Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);
        // All text fields and both credentials start empty; 7L is the child's id, which the body
        // later carries as targetObjectId.
        RoleUserModel blank = new RoleUserModel(7L, "", "", "", "", "", new Date(), Gender.Unknown, "Child", new RoleUserLoginCredentialsModel("", ""));
        RoleAccessFormFragment form = RoleAccessFormFragment.newInstance(blank, Profile.getInstance().getChildById(7), RoleAccessManagementType.CHILD_ACCESS);
        host.switchFragment(form);
        // Waiting for topbar keeps the view fields from being used before the fragment's view
        // exists.
        Backend.await(() -> form.topbar != null);

        form.mUsernameView.setText("anna7");
        // With a username but no password, accept shows the input-error toast and nothing is
        // posted.
        form.topbar.getAccept().performClick();
        assertEquals(host.getString(R.string.more_menu_user_administration_alert_error_in_inputs), ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("POST", CREATE));

        form.mPasswordView.setText("Secret12");
        form.topbar.getAccept().performClick();
        // A successful create leaves the form, so the current fragment changing marks the POST as
        // done.
        Backend.await(() -> host.getCurrentFragment() != form);

        JSONObject body = new JSONObject(backend.last("POST", CREATE).bodyText());
        // permissionGrantedBy is the signed-in profile's id 100, and targetObjectId is the child's
        // id 7.
        assertEquals(100, body.getInt("permissionGrantedBy"));
        assertEquals(7, body.getInt("targetObjectId"));
        JSONObject login = body.getJSONObject("permissionGrantedTo").getJSONObject("LoginCredentials");
        assertEquals("anna7", login.getString("Username"));
        assertEquals("Secret12", login.getString("Password"));
    }
}
