/*
 * Robolectric tests for VacationActivity, the absence form, run against a scripted BackendStub.
 * Each test sets a Profile with one or more children, starts the activity, and works its views:
 * the child selectors, the comment field, the accept or delete button. The assertions check the
 * absence POSTs that were recorded, or whether the activity finished and which toast it showed.
 * tearDown clears the static self profile.
 */
package dk.velberel.bnet.activities.quickmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuVacation;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendStub;

/** The absence form: one postAbsence per chosen child, a "DayOff" over the chosen dates. */
@RunWith(AppTestRunner.class)
public class VacationActivityTest {

    /**
     * Every child gets customer_has_vacation set to "true" and the name "Child <id>"; callers pick
     * only the id.
     */
    private static Child child(int id) {
        Child child = new Child();
        child.id = id;
        child.name = "Child " + id;
        child.appConfigurationSettings = Map.of("customer_has_vacation", "true");
        return child;
    }

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void postsAnAbsencePerChosenChildAndKeepsTheSaveIconWhenNoneIsChosen() throws Exception {
        // All three children's absence routes answer 200, so a post for an unchosen child would be
        // recorded and caught by the count below instead of failing on a missing route.
        BackendStub backend = Backend.fresh()
                .on("POST", "/users/11/absence", 200, "{}")
                .on("POST", "/users/12/absence", 200, "{}")
                .on("POST", "/users/13/absence", 200, "{}");
        Profile profile = new Profile();
        profile.id = 1;
        profile.childList = List.of(child(11), child(12), child(13));
        Profile.setSelf(profile);

        VacationActivity activity = Robolectric.buildActivity(VacationActivity.class).setup().get();
        MenuVacation menu = activity.findViewById(R.id.activity_vacation_menu);
        // Deselects all three child views so the first accept is tried with nobody chosen; the
        // accept icon must then stay shown.
        for (int i = 0; i < 3; i++) {
            menu.childHolder.getChildAt(i).setSelected(false);
        }
        activity.findViewById(R.id.menu_topbar_accept).performClick();
        assertTrue(activity.findViewById(R.id.menu_topbar_accept).isShown());
        // Selecting positions 0 and 2 chooses children 11 and 13, so exactly two absence posts are
        // expected and none for 12.
        menu.childHolder.getChildAt(0).setSelected(true);
        menu.childHolder.getChildAt(2).setSelected(true);
        menu.comment.setText("summer");
        activity.findViewById(R.id.menu_topbar_accept).performClick();

        // After two requests arrive, the 200 ms sleep and the recount make sure a late third post
        // does not slip in unnoticed.
        Backend.await(() -> backend.requests().size() == 2);
        Thread.sleep(200);
        assertEquals(2, backend.requests().size());
        JSONObject sent = new JSONObject(backend.last("POST", "/users/13/absence").bodyText());
        assertEquals("DayOff", sent.getString("Type"));
        assertEquals("summer", sent.getString("Comment"));
        assertEquals(13, sent.getInt("UserId"));
        assertEquals("DayOff", new JSONObject(backend.last("POST", "/users/11/absence").bodyText()).getString("Type"));
    }

    @Test
    public void aHardwareEnterInTheCommentPostsTheVacationOnce() throws Exception {
        BackendStub backend = Backend.fresh().on("POST", "/users/11/absence", 200, "{}");
        Profile profile = new Profile();
        profile.id = 1;
        profile.childList = List.of(child(11));
        Profile.setSelf(profile);

        VacationActivity activity = Robolectric.buildActivity(VacationActivity.class).setup().get();
        activity.vacation.comment.setText("summer");
        // Both the key-down and key-up of one Enter press are dispatched; counting POSTs
        // afterwards catches a handler that would post once per key action.
        activity.vacation.comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.vacation.comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Backend.await(activity::isFinishing);
        // Once the activity is finishing, the main looper is drained so any queued second post
        // would already be recorded when the POSTs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.requests().stream().filter(r -> r.method().equals("POST")).count());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheVacationOpenWithTheError() throws Exception {
        // Only the DELETE route for absence 7 is scripted, and it answers 500.
        Backend.fresh().on("DELETE", "/absence/7", 500, "");
        Profile profile = new Profile();
        profile.id = 1;
        profile.childList = List.of(child(11));
        Profile.setSelf(profile);
        Vacation item = new Vacation();
        item.Id = 7;
        item.UserId = 11;
        item.Type = "DayOff";
        item.FirstAbsentDay = new Date();
        item.LastAbsentDay = new Date();
        item.Comment = "summer";

        // The existing absence travels in the "item" extra, so the activity opens in edit mode for
        // Id 7 with its delete button available.
        VacationActivity activity = Robolectric.buildActivity(VacationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VacationActivity.class).putExtra("item", item)).setup().get();
        activity.vacation.deleteButton.performClick();
        String error = activity.getString(R.string.general_error);
        // Waits for either outcome so the test ends whichever happens; the asserts then require
        // the error toast and an activity that is still open.
        Backend.await(() -> activity.isFinishing() || error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
