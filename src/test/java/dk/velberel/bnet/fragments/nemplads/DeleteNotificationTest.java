package dk.velberel.bnet.fragments.nemplads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** A place notification deleted from the drawer's notification list. */
@RunWith(AppTestRunner.class)
public class DeleteNotificationTest {
    private static final String LIST = "/NemPladsMVCAPI/api/notification/getnotifications?childobjectid=7";

    @After
    public void tearDown() {
        Config.role_has_nemplads_availability_notification = false;
        Profile.setSelf(null);
    }

    @Test
    public void aConfirmedDeletePostsTheNotificationAndReloadsTheList() throws Exception {
        BackendStub backend = Backend.fresh()
                .on("GET", LIST, 200, "[{\"InstitutionName\":\"Solsikken\",\"InstitutionObjectId\":42,\"StartDate\":\"2026-08-01T00:00:00\",\"ChildObjectId\":7}]")
                .on("POST", "/NemPladsMVCAPI/api/notification/deletenotification", 200, "{\"AnswerType\":0}");
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"ChildrenNemPlads\":[{\"Id\":7,\"Name\":\"Ida\"}]}", Profile.class));
        Config.role_has_nemplads_availability_notification = true;
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_nemplads_notification));
        NotificationsFragment list = (NotificationsFragment) host.getCurrentFragment();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.await(() -> list.notificationsView.loading.getVisibility() == View.GONE);

        list.notificationsView.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.nemplads_notification_delete_dialog_title), shadowOf(confirm).getTitle().toString());
        backend.on("GET", LIST, 200, "[]");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> list.notificationsView.listView.getAdapter().getCount() == 0);

        JSONObject sent = new JSONObject(backend.last("POST", "/NemPladsMVCAPI/api/notification/deletenotification").bodyText());
        assertEquals("Solsikken", sent.getString("InstitutionName"));
        assertEquals(42, sent.getInt("InstitutionObjectId"));
        assertEquals(7, sent.getInt("ChildObjectId"));
        assertEquals(2, backend.requests().stream().filter(r -> r.uri().equals(LIST)).count());
    }
}
