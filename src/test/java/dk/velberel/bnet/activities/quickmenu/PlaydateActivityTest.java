/*
 * Robolectric tests for PlaydateActivity, run against a scripted BackendStub that records every
 * request. Each test puts a signed-in Profile into the static slot behind Profile.setSelf, then
 * starts the activity and waits for the playmate list to load. It then ticks playmates in the
 * invitees dialog and taps the top-bar accept, and asserts on the recorded POST or the latest
 * toast. tearDown empties the slot again.
 */
package dk.velberel.bnet.activities.quickmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.backend.BackendStub;

/** A playdate invitation: the host child's chosen playmates, sent with the description to the host child. */
@RunWith(AppTestRunner.class)
public class PlaydateActivityTest {

    @After
    public void tearDown() {
        // Profile.setSelf is static state that outlives one test, so clearing it keeps this test's
        // children out of the next activity.
        Profile.setSelf(null);
    }

    @Test
    public void sendsTheInvitationToTheChosenPlaymates() throws Exception {
        // The three playmates come back in the order 21, 22, 23, which is also the order of dialog
        // rows 0, 1 and 2 ticked below.
        BackendStub backend = Backend.fresh()
                .on("GET", "/users/11/playdate/playmates", 200,
                        "[{\"Id\":21,\"Name\":\"Bo\"},{\"Id\":22,\"Name\":\"Carl\"},{\"Id\":23,\"Name\":\"Dan\"}]")
                .on("POST", "/users/11/playdate", 200, "\"ok\"");
        Child child = new Child();
        child.id = 11;
        child.name = "Ida";
        child.appConfigurationSettings = Map.of("customer_has_playdate", "true");
        Profile profile = new Profile();
        profile.id = 1;
        profile.childList = List.of(child);
        Profile.setSelf(profile);

        PlaydateActivity activity = Robolectric.buildActivity(PlaydateActivity.class).setup().get();
        // Polls until playPersonData is set before touching the invitees button, so the dialog
        // opens only after the playmate response has been handled.
        Backend.await(() -> activity.playPersonData != null);
        activity.invitees.button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Rows 0 and 2 are Bo (21) and Dan (23), so with Carl skipped the expected invitee array
        // is [21,23].
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work from the dialog's positive button before the
        // description is typed and accept is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.description.setText("Cake at our place");
        activity.findViewById(R.id.menu_topbar_accept).performClick();

        Backend.await(() -> backend.last("POST", "/users/11/playdate") != null);
        JSONObject sent = new JSONObject(backend.last("POST", "/users/11/playdate").bodyText());
        // HostParentId is the profile id 1 and HostChildId is the child id 11, the same id that
        // forms the /users/11/playdate path.
        assertEquals(1, sent.getInt("HostParentId"));
        assertEquals(11, sent.getInt("HostChildId"));
        assertEquals("[21,23]", sent.getJSONArray("Invitees").toString());
        assertEquals("Cake at our place", sent.getString("Description"));
    }

    @Test
    public void theFirstChildsPlaymateIsNotInvitedForASecondChildWhosePlaymatesFailToLoad() throws Exception {
        // Child 11 has one playmate, id 21, while child 12's playmate request fails with 500; the
        // POST route for 12 exists only so a wrongly sent invitation would be recorded.
        BackendStub backend = Backend.fresh()
                .on("GET", "/users/11/playdate/playmates", 200, "[{\"Id\":21,\"Name\":\"Bo\"}]")
                .on("GET", "/users/12/playdate/playmates", 500, "")
                .on("POST", "/users/12/playdate", 200, "\"ok\"");
        Profile profile = new Profile();
        profile.id = 1;
        profile.childList = List.of(child(11), child(12));
        Profile.setSelf(profile);

        PlaydateActivity activity = Robolectric.buildActivity(PlaydateActivity.class).setup().get();
        Backend.await(() -> activity.playPersonData != null);
        activity.invitees.button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moving the pager to index 1 shows the second child; the general_error toast awaited next
        // is the sign that child 12's failed load was handled.
        activity.pager.setCurrentItem(1);
        Backend.await(() -> activity.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        // On child 12's page the accept must be refused with the no-people-invited toast, because
        // the tick made for child 11 must not count here, and nothing may reach
        // /users/12/playdate.
        activity.findViewById(R.id.menu_topbar_accept).performClick();

        assertEquals(activity.getString(R.string.playdate_activity_error_no_people_invited), ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("POST", "/users/12/playdate"));
    }

    /**
     * Builds a child with the given id, the name "Child <id>", and the same customer_has_playdate
     * setting the first test sets by hand.
     */
    private static Child child(int id) {
        Child child = new Child();
        child.id = id;
        child.name = "Child " + id;
        child.appConfigurationSettings = Map.of("customer_has_playdate", "true");
        return child;
    }
}
