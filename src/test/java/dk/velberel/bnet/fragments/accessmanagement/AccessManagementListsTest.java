/*
 * Tests two access-management lists opened from the drawer against a stubbed backend: user
 * administration, where a child is picked and one user on that child has their role ended, and
 * child access, which marks each child as having its own login or not. setUp registers an empty
 * stub, signs in a profile with children 7 and 8 at institution 3 and starts BNetActivity; each
 * test adds its responses, then open() selects a drawer item and waits for the list to reach a row
 * count. tearDown clears the static profile.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;
import stubs.backend.BackendStub;

/** The drawer's user administration (a child, then the users on it) and child access screens. */
@RunWith(AppTestRunner.class)
public class AccessManagementListsTest {
    private BackendStub backend;
    private BNetActivity host;

    @Before
    public void setUp() throws Exception {
        backend = Backend.fresh();
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":["
                + "{\"Id\":7,\"Name\":\"Anna\",\"InstitutionId\":3,\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":3}},"
                + "{\"Id\":8,\"Name\":\"Bo\",\"InstitutionId\":3,\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":3}}]}", Profile.class));
        host = Robolectric.setupActivity(BNetActivity.class);
    }

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    /**
     * The child-access item shows its list in recycleview_fragment_user_management and every other
     * item in recycleview_fragment_child_list; count is the number of rows awaited, 2 here for the
     * two children.
     */
    private RecyclerView open(int item, int count) throws Exception {
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.getCurrentFragment().getView().findViewById(
                item == R.id.nav_child_access_management ? R.id.recycleview_fragment_user_management : R.id.recycleview_fragment_child_list);
        return Backend.awaitRows(list, count);
    }

    /**
     * Reads a row by its index among the list's laid-out child views, which matches the adapter
     * position only while the list is not scrolled.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void aChildsUsersAreListedAndOneIsRemoved() throws Exception {
        // Two users are stubbed for child 7, one being the child itself; the PUT path ends with
        // today's date as yyyy-MM-dd, so the stub matches only a request made on the day the test
        // runs, with 21 being the user's ObjectId.
        backend.on("GET", "/userrole/createduserrolesforchild/7", 200, "["
                        + "{\"ObjectId\":21,\"DisplayName\":\"Mette Lund\",\"RoleType\":\"Relative\",\"Gender\":\"Female\",\"Birthday\":\"1980-01-01T00:00:00\"},"
                        + "{\"ObjectId\":7,\"DisplayName\":\"Anna\",\"RoleType\":\"Child\",\"Gender\":\"Female\",\"Birthday\":\"2020-01-01T00:00:00\"}]")
                .on("PUT", "/userrole/enduserrole/21/4/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 200, "{}");
        // Row 0 of the child list is Anna, id 7, so the click opens her users.
        open(R.id.nav_user_access_role_management, 2).getChildAt(0).performClick();
        // The users list replaces the child list after the click, so the test waits for it before
        // casting.
        Backend.await(() -> host.getCurrentFragment() instanceof UserRoleAccessListFragment);
        UserRoleAccessListFragment users = (UserRoleAccessListFragment) host.getCurrentFragment();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = Backend.awaitRows(users.mRecycleView, 1);
        assertEquals("Mette Lund", text(list, 0, R.id.textview_user_selection_display_name));

        list.getChildAt(0).performClick();
        // The first action in the dialog is chosen, and the positive button of the confirmation
        // that follows sends the PUT.
        CustomMultipleChoiceDialog actions = (CustomMultipleChoiceDialog) ShadowDialog.getLatestDialog();
        actions.listView.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> backend.last("PUT", "/userrole/enduserrole/") != null);

        // With its one user removed, the list is empty and its empty-state image is shown.
        assertEquals(View.VISIBLE, users.getView().findViewById(R.id.imageview_presentation_empty).getVisibility());
    }

    @Test
    public void childAccessShowsWhichChildrenHaveTheirOwnLogin() throws Exception {
        // Only Anna (7) has a Child role here, so her row reads has-access and Bo's row no-access;
        // both children are listed, giving 2 rows.
        backend.on("GET", "/userrole/existinguserroles/1", 200,
                "[{\"ObjectId\":7,\"DisplayName\":\"Anna\",\"RoleType\":\"Child\",\"Gender\":\"Female\",\"Birthday\":\"2020-01-01T00:00:00\"}]");
        RecyclerView list = open(R.id.nav_child_access_management, 2);

        assertEquals("Anna", text(list, 0, R.id.textview_user_selection_display_name));
        assertEquals(host.getString(R.string.more_menu_child_access_management_has_access), text(list, 0, R.id.textview_user_selection_description));
        assertEquals(host.getString(R.string.more_menu_child_access_management_no_access), text(list, 1, R.id.textview_user_selection_description));
    }
}
