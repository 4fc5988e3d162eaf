/*
 * Tests BNetActivity's terms dialog after a new login, its drawer badges and its location
 * permission request, each against a stub backend. start registers feed and status routes for a
 * parent whose terms id is terms-3 and whose children are 11 and 12, installs that profile, and
 * runs the activity through setup. tearDown clears the new-login flag, the recorded terms
 * acceptance and the profile, so each test starts with the terms gate unanswered.
 */
package dk.velberel.bnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.badges.CustomBadgeView;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** BNetActivity's terms gate after a new login, and the unread counts it shows on the drawer. */
@RunWith(AppTestRunner.class)
public class BNetActivityTest {
    /**
     * Built from the profile's ConditionsOfUseId, which start sets to terms-3.
     */
    private static final String ACCEPT = "/users/1/AcceptConditionsOfUse/terms-3";
    private static final String STATUS = "{\"Status\":\"CheckedIn\"}";

    /** A parent with children 11 and 12 whose terms are not yet accepted. */
    private ActivityController<BNetActivity> start(BackendStub backend) {
        // A feed of one news item for child 11 and a checked-in status for both children, so the
        // activity's start-up calls get answers.
        backend.on("GET", "/users/1/initfeed", 200, "{\"FeedItems\":[{\"Type\":\"News\",\"PublishDate\":\"2026-04-30T10:00:00\",\"RecipientUserIds\":[11],\"Title\":\"News\"}],"
                + "\"StickyItems\":[],\"NotificationItems\":[],\"FutureRegistrations\":[]}").on("GET", "/users/11/status", 200, STATUS).on("GET", "/users/12/status", 200, STATUS);
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"ConditionsOfUseId\":\"terms-3\",\"ConditionsOfUseText\":\"<p>The rules</p>\","
                + "\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"State\":\"CheckedIn\",\"Institution\":{}},"
                + "{\"Id\":12,\"Name\":\"Bo Lund\",\"State\":\"CheckedIn\",\"Institution\":{}}]}", Profile.class));
        return Robolectric.buildActivity(BNetActivity.class).setup();
    }

    @After
    public void tearDown() {
        Config.hasNewLogin = false;
        // Removes the stored acceptance, so the next test's start shows the terms dialog again.
        Config.headerBoolArray.delete(R.id.pref_header_terms);
        Profile.setSelf(null);
    }

    @Test
    public void afterANewLoginTheTermsMustBeAcceptedOrTheUserIsLoggedOut() throws Exception {
        // Only with this flag set does start show the terms dialog.
        Config.hasNewLogin = true;
        BackendStub backend = Backend.fresh().on("POST", ACCEPT, 200, "");
        start(backend);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The dialog's WebView must be loaded with ConditionsOfUseText as given.
        assertEquals("<p>The rules</p>", shadowOf((WebView) terms.findViewById(R.id.terms_of_agreement_text)).getLastLoadDataWithBaseURL().data);
        terms.findViewById(R.id.terms_of_agreement_accept_button).performClick();
        // The dialog closes only once the accept request has been answered, so waiting for it
        // orders the checks below.
        Backend.await(() -> !terms.isShowing());
        assertNotNull(backend.last("POST", ACCEPT));
        // A successful accept is recorded under pref_header_terms.
        assertTrue(Config.headerBoolArray.get(R.id.pref_header_terms));

        // The same stub, with the accept route now answering 400, for a second activity.
        BNetActivity refused = start(backend.on("POST", ACCEPT, 400, "{}")).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.terms_of_agreement_accept_button).performClick();
        // The app's launcher component; starting it is how the refusal returns the user to the
        // start.
        Intent launcher = refused.getPackageManager().getLaunchIntentForPackage(refused.getPackageName());
        List<ComponentName> started = new ArrayList<>();
        Backend.await(() -> {
            // Drains every queued start on each poll, since others may come before the launcher.
            for (Intent next; (next = shadowOf(refused).getNextStartedActivity()) != null; ) started.add(next.getComponent());
            return started.contains(launcher.getComponent());
        });
    }

    @Test
    public void theDrawerShowsTheUnreadMailAndTheChildrenWithUnreadMessages() throws Exception {
        // Mail count 4, and per-child message counts of 3 for child 11 and 0 for child 12.
        BackendStub backend = Backend.fresh().on("GET", "/users/bagdecount/1", 200,
                "{\"UnreadNemPostCount\":4,\"Children\":[{\"ChildObjectId\":11,\"UnreadMessagesCount\":3},"
                        + "{\"ChildObjectId\":12,\"UnreadMessagesCount\":0}]}");
        ActivityController<BNetActivity> screen = start(backend);
        // The feed's first resume cancels the activity's first badge request (a feed of one item reloads): the counts come on the next.
        Backend.await(() -> screen.get().feedFragment.feedAdapter.getItemCount() > 1);
        // Pausing and resuming makes the activity ask for the badge counts again.
        BNetActivity activity = screen.pause().resume().get();
        MenuItem inbox = activity.navigationView.getMenu().findItem(R.id.nav_inbox);
        Backend.await(() -> inbox.getActionView() != null);
        // The inbox badge shows UnreadNemPostCount.
        assertEquals("4", ((CustomBadgeView) inbox.getActionView()).mBadgeTextView.getText().toString());
        CustomBadgeView contactBook = (CustomBadgeView) activity.navigationView.getMenu().findItem(R.id.nav_contact_book).getActionView();
        // "1" is the number of children with unread messages, not their sum: child 11 has 3, child
        // 12 has 0.
        assertEquals("1", contactBook.mBadgeTextView.getText().toString());
        assertEquals(View.VISIBLE, contactBook.getVisibility());
        // Each child in the profile goes in as its own repeated childIds parameter, in profile
        // order.
        assertEquals("childIds=11&childIds=12", backend.last("GET", "/users/bagdecount/1").query());
    }

    /** Denying fine location is taken as the answer: the main screen does not ask for it again at once. */
    @Test
    public void aDeniedLocationPermissionIsNotAskedForAgain() throws Exception {
        BNetActivity activity = start(Backend.fresh()).get();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Records the request code, which the denial below is sent back with.
        assertEquals(561, asked.requestCode);
        activity.onRequestPermissionsResult(561, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        // The same request object means no new permission request was made after the denial.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
