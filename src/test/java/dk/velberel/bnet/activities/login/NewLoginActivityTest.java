/*
 * Drives the login screen end to end against a stub backend. loginRoutes answers a password login
 * at once with token-1, user 7 and an app instance, and typeAndLogIn fills in the form and taps
 * login. awaitStarted then pulls the next start of a given screen off the application's queue, and
 * the test builds that BNetActivity from the intent it was given. Tests cover the feed after
 * login, logout and a second login, a notification opened without a session, refusals, password
 * reset, the NemID token login and the two-factor code. The controller field is closed in tearDown
 * because the login repositories are shared.
 */
package dk.velberel.bnet.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.NewsFeedItem;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;
import stubs.backend.BackendStub;

/** The launcher: a login with user name and password, and what the backend's refusals show. */
@RunWith(AppTestRunner.class)
public class NewLoginActivityTest {
    /**
     * User 7 with one checked-in child, 11, at institution 100 and no beacons.
     */
    static final String ME = "{\"Id\":7,\"Name\":\"Mette Hansen\",\"Children\":[{\"Id\":11,\"Name\":\"Anna\",\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":100,\"Beacons\":[]}}]}";

    /** The routes a login answered at once takes (BNetActivity's own calls left at 404). */
    static BackendStub loginRoutes() throws Exception {
        // Each route is registered on the fresh stub, which the activities then talk to; the stub
        // is returned so tests can add routes or read requests.
        return Backend.fresh()
                .on("POST", "/auth/logon", 200, "{\"SessionToken\":\"token-1\"}")
                .on("GET", "/users/me", 200, ME)
                .on("POST", "/apps/instances", 200, "{\"InstanceGuid\":\"guid-1\"}")
                .on("POST", "/users/7/apps/approvals", 200, "");
    }

    NewLoginActivity typeAndLogIn(String user, String password) {
        return typeAndLogIn(new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class), user, password);
    }

    /** Logs in as a user who declined the fingerprint login (else a first login offers it before going on). */
    NewLoginActivity typeAndLogIn(Intent launch, String user, String password) {
        // commit writes at once, so the "Off" state is saved before the activity reads it in
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("biometrics_state_status", "Off").commit();
        // Kept in the field so tearDown can destroy this screen.
        controller = Robolectric.buildActivity(NewLoginActivity.class, launch).setup();
        NewLoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.edittext_clearable)).setText(user);
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
        login.findViewById(R.id.textview_login_login_button).performClick();
        return login;
    }

    /** The next screen the app starts (past the permission request the login screen makes first). */
    static Intent awaitStarted(Class<?> screen) throws InterruptedException {
        // A one-slot array, because the lambda can only capture an effectively final variable.
        Intent[] next = new Intent[1];
        Backend.await(() -> {
            Intent started;
            // Every start drained here is consumed, including those for other screens, and the
            // loop stops at the first match.
            while (next[0] == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents with no explicit component, such as the permission request, are skipped.
                if (started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** The login screen, closed after each test: the login repositories are shared and deliver each answer to one observer. */
    private ActivityController<NewLoginActivity> controller;

    @After
    public void tearDown() {
        // Closing the screen removes its observers from the shared repositories.
        controller.pause().stop().destroy();
        Profile.setSelf(null);
    }

    @Test
    public void loginReachesTheFeed() throws Exception {
        BackendStub backend = loginRoutes().on("GET", "/users/7/initfeed", 200,
                "{\"FeedItems\":[{\"Type\":\"News\",\"Title\":\"Summer party\",\"PublishDate\":\"2026-12-10T09:00:00\",\"RecipientUserIds\":[11]}],\"FutureRegistrations\":[]}");
        typeAndLogIn("mette", "secret");
        Intent next = awaitStarted(BNetActivity.class);
        assertEquals(BNetActivity.class.getName(), next.getComponent().getClassName());
        // The typed password goes in the logon body.
        assertTrue(backend.last("POST", "/auth/logon").bodyText().contains("\"Password\":\"secret\""));
        // The approval carries the InstanceGuid that /apps/instances returned.
        assertTrue(backend.last("POST", "/users/7/apps/approvals").bodyText().contains("guid-1"));
        // The token from /auth/logon becomes the session header for /users/me.
        assertEquals("token-1", backend.last("GET", "/users/me").header("X-SessionToken"));
        BNetActivity main = Robolectric.buildActivity(BNetActivity.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        assertTrue(String.valueOf(shown), shown instanceof FeedFragment);
        // Waits for the feed answer's news item to reach the adapter.
        Backend.await(() -> main.feedFragment.feedAdapter.mDataset.stream().anyMatch(item -> item instanceof NewsFeedItem));
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLoginReachesTheFeed() throws Exception {
        loginRoutes();
        typeAndLogIn("mette", "secret");
        ActivityController<BNetActivity> main = Robolectric.buildActivity(BNetActivity.class, awaitStarted(BNetActivity.class)).setup();
        // The resume runs the main screen's resume-time work before logout.
        main.pause().resume();
        // The first login screen is closed, so the one started after logout is the only observer
        // of the shared repositories.
        controller.pause().stop().destroy();
        main.get().onNavigationItemSelected(main.get().navigationView.getMenu().findItem(R.id.nav_logout));
        Intent login = awaitStarted(NewLoginActivity.class);
        // Logout clears the token both in memory and in the stored lastKnownToken.
        assertNull(VolleySingleton.getInstance().getToken());
        assertNull(PrefUtils.getFromPrefs(main.get(), "lastKnownToken", null));
        // Opening the main screen from a notification without a session goes back to the login
        // screen.
        Robolectric.buildActivity(BNetActivity.class, new Intent().putExtra("followUpClass", CloudMessageType.NewNemPost)).setup();
        awaitStarted(NewLoginActivity.class);

        // Logging in through the intent logout produced, not the notification's, should land on
        // the feed.
        typeAndLogIn(login, "anne", "secret");
        BNetActivity next = Robolectric.buildActivity(BNetActivity.class, awaitStarted(BNetActivity.class)).setup().get();
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof FeedFragment);
    }

    @Test
    public void aNotificationTappedWithoutASessionOpensItsScreenAfterThatLoginOnly() throws Exception {
        loginRoutes();
        Robolectric.buildActivity(BNetActivity.class, new Intent().putExtra("followUpClass", CloudMessageType.NewNemPost)).setup();
        // Logs in through the login screen the notification started, which carries the follow-up
        // on.
        NewLoginActivity login = typeAndLogIn(awaitStarted(NewLoginActivity.class), "mette", "secret");
        BNetActivity inbox = Robolectric.buildActivity(BNetActivity.class, awaitStarted(BNetActivity.class)).setup().get();
        // NewNemPost opens the post box instead of the feed.
        assertTrue(inbox.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof PostBoxFragment);
        // Back to the feed, then back again: "Do you want to log out?" Yes closes the main screen onto this login screen.
        controller.pause().stop();
        inbox.onBackPressed();
        inbox.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inbox.isFinishing());

        // The same login screen comes back; a second login from it must show the feed, so the
        // follow-up is used once.
        controller.restart().resume();
        ((EditText) login.findViewById(R.id.edittext_clearable)).setText("mette");
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText("secret");
        login.findViewById(R.id.textview_login_login_button).performClick();
        Fragment shown = Robolectric.buildActivity(BNetActivity.class, awaitStarted(BNetActivity.class)).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        assertTrue(String.valueOf(shown), shown instanceof FeedFragment);
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        // 401 is shown as the wrong credentials toast.
        Backend.fresh().on("POST", "/auth/logon", 401, "{}");
        NewLoginActivity login = typeAndLogIn("mette", "wrong");
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.login_error_wrong_credentials), ShadowToast.getTextOfLatestToast());

        // A new stub answering 403; the form still holds the earlier user name and password.
        Backend.fresh().on("POST", "/auth/logon", 403, "{}");
        login.findViewById(R.id.textview_login_login_button).performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your access to BNet is closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The next queued start names no component, so no screen class was started by the refusal.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void forgotPasswordAsksForTheResetMail() throws Exception {
        // The user name typed in the form goes in the reset path.
        BackendStub backend = Backend.fresh().on("GET", "/auth/passwordreset/mette", 200, "");
        controller = Robolectric.buildActivity(NewLoginActivity.class).setup();
        NewLoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.edittext_clearable)).setText("mette");
        login.findViewById(R.id.textview_login_forgot_password).performClick();
        // The reset is sent only after this confirm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.RecoverPasswordEmailSentSucces), ShadowToast.getTextOfLatestToast());
        // The reset request carries a languagecode query parameter.
        assertTrue(backend.last("GET", "/auth/passwordreset/mette").query().startsWith("languagecode="));
    }

    @Test
    public void nemIdTokenLogsInTheKnownUser() throws Exception {
        // The same user now has a Username, so /users/me returns a known user.
        BackendStub backend = loginRoutes().on("GET", "/users/me", 200, ME.replace("{\"Id\":7,", "{\"Id\":7,\"Username\":\"mette\","));
        controller = Robolectric.buildActivity(NewLoginActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.textview_login_nemid).getVisibility());
        controller.get().findViewById(R.id.textview_login_nemid).performClick();
        // The NemID button starts NemIdActivity for a result.
        Intent nemId = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(NemIdActivity.class.getName(), nemId.getComponent().getClassName());
        // Returning RESULT_OK with a token hands it to the login screen.
        shadowOf(controller.get()).receiveResult(nemId, Activity.RESULT_OK, new Intent().putExtra("token", "nem-token"));
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog of choices follows the confirm, and the first is picked.
        ListView choices = ((CustomMultipleChoiceDialog) ShadowDialog.getLatestDialog()).listView;
        shadowOf(choices).performItemClick(0);
        awaitStarted(BNetActivity.class);
        // The token from NemID becomes the session header.
        assertEquals("nem-token", backend.last("GET", "/users/me").header("X-SessionToken"));
    }

    @Test
    public void twoFactorCodeLogsIn() throws Exception {
        // 409 from logon leads to a challenge; the SMS challenge and the code check then return
        // token-2.
        BackendStub backend = loginRoutes()
                .on("POST", "/auth/logon", 409, "{}")
                .on("POST", "/auth/challengev2", 200, "{\"ActivationType\":\"Sms\"}")
                .on("PUT", "/auth/challenge", 200, "{\"SessionToken\":\"token-2\"}");
        typeAndLogIn("mette", "secret");
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog that asks for the one-time code.
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.input_dialog_edit_text)).setText("123456");
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStarted(BNetActivity.class);
        // The challenge was requested with UseEmail false.
        assertTrue(backend.last("POST", "/auth/challengev2").bodyText().contains("\"UseEmail\":false"));
        // The code typed in the dialog is sent as OneTimeCode.
        assertTrue(backend.last("PUT", "/auth/challenge").bodyText().contains("\"OneTimeCode\":\"123456\""));
        // The token from the challenge, not from logon, becomes the session header.
        assertEquals("token-2", backend.last("GET", "/users/me").header("X-SessionToken"));
    }
}
