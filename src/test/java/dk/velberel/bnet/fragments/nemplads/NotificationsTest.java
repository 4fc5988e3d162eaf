/*
 * Tests the NemPlads notification list opened from the drawer: listing, creating one through the
 * create screen, and deleting one after a confirmation. openList sets a profile with one NemPlads
 * child, turns on the notification config flag, starts BNetActivity, selects the drawer item and
 * waits for the list to load; each test registers its routes on a fresh backend before calling it.
 * The create test then walks through the date picker, the institution picker and the create
 * button, while the delete test confirms a dialog. Both end by reading the JSON body the backend
 * recorded, and tearDown resets the static flag and profile.
 */
package dk.velberel.bnet.fragments.nemplads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** Place notifications from the drawer's notification list: one created through the create screen, one deleted. */
@RunWith(AppTestRunner.class)
public class NotificationsTest {
    private static final String API = "/NemPladsMVCAPI/api/";
    /**
     * The list request for child 7, the id of the only NemPlads child in openList's profile.
     */
    private static final String LIST = API + "notification/getnotifications?childobjectid=7";
    /**
     * One notification for institution 42, used as the list answer by both tests.
     */
    private static final String ONE = "[{\"InstitutionName\":\"Solsikken\",\"InstitutionObjectId\":42,\"StartDate\":\"2026-08-01T00:00:00\",\"ChildObjectId\":7}]";

    /** The drawer's notification list for the one NemPlads child, once loaded. */
    private static NotificationsFragment openList() throws Exception {
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"ChildrenNemPlads\":[{\"Id\":7,\"Name\":\"Ida\"}]}", Profile.class));
        // The flag is set before the activity starts and is reset in tearDown.
        Config.role_has_nemplads_availability_notification = true;
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_nemplads_notification));
        NotificationsFragment list = (NotificationsFragment) host.getCurrentFragment();
        // Runs the tasks pending on the main looper so the selected fragment can start its load
        // before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.await(() -> list.notificationsView.loading.getVisibility() == View.GONE);
        return list;
    }

    @After
    public void tearDown() {
        Config.role_has_nemplads_availability_notification = false;
        Profile.setSelf(null);
    }

    @Test
    public void listsTheNotificationsAndCreatesOneForTheChosenDateAndDayCare() throws Exception {
        // Next year, so 1 March of it is never in the past on any run date; the institutions route
        // is keyed to that exact date.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        BackendStub backend = Backend.fresh()
                .on("GET", LIST, 200, ONE)
                .on("GET", API + "institution/getrelevantinstitutions?childobjectid=7&startdate=" + year + "-03-01", 200,
                        "[{\"Name\":\"Solsikken\",\"ObjectId\":42},{\"Name\":\"Mælkebøtten\",\"ObjectId\":43}]")
                .on("POST", API + "notification/createnotification", 200, "{}");
        NotificationsFragment list = openList();
        BNetActivity host = (BNetActivity) list.getActivity();
        assertEquals(1, list.notificationsView.listView.getAdapter().getCount());
        assertTrue(list.notificationsView.listView.getAdapter().getItem(0).toString().startsWith("Solsikken\n"));

        host.findViewById(R.id.nemplads_notifications_create).performClick();
        Backend.await(() -> host.getCurrentFragment() instanceof CreateNotificationFragment);
        CreateNotificationFragment create = (CreateNotificationFragment) host.getCurrentFragment();
        // The date picker is opened only once the fragment has its view and an initial start date.
        Backend.await(() -> create.createView != null && create.selectedStartDate != null);
        create.createView.btnDatePicker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing 1 March of next year makes the fragment request the institutions for that date,
        // matching the registered route.
        picker.updateDate(year, Calendar.MARCH, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> create.currentInstitutions != null);

        create.createView.btnDayCarePicker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is the second institution returned, the one with ObjectId 43.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The notification row is shown once both a date and a day care have been chosen.
        assertEquals(View.VISIBLE, create.createView.rlCreateNotificationItem.getVisibility());
        create.createView.btnCreateNotification.performClick();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.notification_create_created), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.nemplads_notifications_create).performClick();
        // A second tap on create opens a new create fragment rather than reusing the first one.
        assertTrue(host.getCurrentFragment() instanceof CreateNotificationFragment && host.getCurrentFragment() != create);

        JSONObject sent = new JSONObject(backend.last("POST", API + "notification/").bodyText());
        assertEquals("Mælkebøtten", sent.getString("InstitutionName"));
        assertEquals(43, sent.getInt("InstitutionObjectId"));
        // The start date is sent as the chosen day with the time 23:59:59.
        assertEquals(year + "-03-01T23:59:59", sent.getString("StartDate"));
        assertEquals(7, sent.getInt("ChildObjectId"));
    }

    @Test
    public void aConfirmedDeletePostsTheNotificationAndReloadsTheList() throws Exception {
        BackendStub backend = Backend.fresh()
                .on("GET", LIST, 200, ONE)
                .on("POST", "/NemPladsMVCAPI/api/notification/deletenotification", 200, "{\"AnswerType\":0}");
        NotificationsFragment list = openList();
        BNetActivity host = (BNetActivity) list.getActivity();

        // Tapping the only row asks for confirmation before anything is sent.
        list.notificationsView.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.nemplads_notification_delete_dialog_title), shadowOf(confirm).getTitle().toString());
        assertEquals("Do you want to delete this notification?", shadowOf(confirm).getMessage().toString());
        // The list route is registered again with an empty list before confirming; the test relies
        // on this later answer serving the reload.
        backend.on("GET", LIST, 200, "[]");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> list.notificationsView.listView.getAdapter().getCount() == 0);

        JSONObject sent = new JSONObject(backend.last("POST", "/NemPladsMVCAPI/api/notification/deletenotification").bodyText());
        assertEquals("Solsikken", sent.getString("InstitutionName"));
        assertEquals(42, sent.getInt("InstitutionObjectId"));
        assertEquals(7, sent.getInt("ChildObjectId"));
        // The list is fetched twice: once when it opens and once after the delete.
        assertEquals(2, backend.requests().stream().filter(r -> r.uri().equals(LIST)).count());
    }
}
