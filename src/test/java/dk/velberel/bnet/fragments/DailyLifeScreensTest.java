/*
 * Opens each daily-life screen from BNetActivity's navigation drawer, waits for its list to load
 * from the backend, and checks the rows and the form that a button or row tap starts. open() sets
 * a static Profile with child 11, builds BNetActivity and selects a drawer item. row() forces a
 * layout so a holder exists, and next() builds the next explicit started Intent into the form.
 * Forms are filled and accepted, and the body the backend received is read back as JSON, including
 * cases where the server answers 500. tearDown clears both AppCacheUtils.self and the Profile.
 */
package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.activities.quickmenu.QuestionaireActivity;
import dk.velberel.bnet.childreport.ChildReportView;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.ContactItem;
import dk.velberel.bnet.sharedmenu.DailyMessageItem;
import dk.velberel.bnet.sharedmenu.IllnessItem;
import dk.velberel.bnet.sharedmenu.QuestionaireItem;
import dk.velberel.bnet.sharedmenu.RelayLogItem;
import dk.velberel.bnet.sharedmenu.TextItemView;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.AppCacheUtils;
import stubs.backend.BackendStub;

/** The drawer's daily-life lists (daily messages, relay logs, questionnaires, illness, child report, contacts) and their forms. */
@RunWith(AppTestRunner.class)
public class DailyLifeScreensTest {
    /**
     * Kept only by the tests that read requests back; the others just register responses.
     */
    private BackendStub backend;
    private BNetActivity activity;

    /** Starts the app with child 11 (institution 4, with every feature these screens need) and opens a drawer item. */
    private Fragment open(int navId) throws Exception {
        // The three AppConfigurationSettings flags are given as the string "true". InstitutionId 4
        // is the id the contacts screen requests as /contact/4.
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"State\":\"CheckedIn\",\"InstitutionId\":4,"
                + "\"Institution\":{},\"AppConfigurationSettings\":{\"customer_has_checkin_message\":\"true\",\"customer_has_permission\":\"true\","
                + "\"customer_has_child_contact\":\"true\"}}]}", Profile.class));
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        // Calls the drawer handler directly; the main looper is then idled so the fragment it
        // shows is in place.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(navId));
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer's screens are placed in fragmentHolder.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Idles first so adapter updates posted to the main thread have landed. It then measures
        // the list and lays it out in a 1000-pixel square so that holders exist for the rows in
        // that area; a row outside it gives null.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The activity the screen started (past the permission request BNetActivity makes), built from the screen's Intent. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent;
        // Loops past Intents that have no component, the permission request among them.
        do { intent = shadowOf(activity).getNextStartedActivity(); } while (intent.getComponent() == null);
        // Fails if the screen started a different activity than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @After
    public void tearDown() {
        AppCacheUtils.self = null;
        Profile.setSelf(null);
    }

    @Test
    public void dailyMessagesListComingNonEmptyOnesAndTheButtonPostsANewOne() throws Exception {
        // Three messages: one in the past, one coming with text and one coming with empty text.
        // Only the coming, non-empty one should be listed. The POST answers 200 with an empty
        // body.
        backend = Backend.fresh().on("GET", "/users/11/dailymessages", 200, "[{\"Date\":\"2020-01-02T00:00:00\",\"Message\":\"old\",\"UserId\":11},"
                + "{\"Date\":\"2030-01-02T00:00:00\",\"Message\":\"Bring boots\",\"UserId\":11},{\"Date\":\"2030-01-03T00:00:00\",\"Message\":\"\",\"UserId\":11}]")
                .on("POST", "/users/11/dailymessages", 200, "");
        DailyMessageFragment fragment = (DailyMessageFragment) open(R.id.nav_dailymessages);
        // Waits for the first load, then asserts the exact count.
        Backend.await(() -> fragment.adapter.getItemCount() > 0);
        assertEquals(1, fragment.adapter.getItemCount());
        assertEquals("Bring boots", ((DailyMessageItem) row(fragment.history, 0)).message.getText().toString());

        // On this screen too, the add button has the id fragment_illness_fab.
        fragment.getView().findViewById(R.id.fragment_illness_fab).performClick();
        DailyMessageActivity form = next(DailyMessageActivity.class);
        form.message.setText("Grandma picks up");
        form.findViewById(R.id.menu_topbar_accept).performClick();
        // The POST is sent asynchronously; the test waits until the backend has recorded it.
        Backend.await(() -> backend.last("POST", "/users/11/dailymessages") != null);
        JSONObject sent = new JSONObject(backend.last("POST", "/users/11/dailymessages").bodyText());
        assertEquals("Grandma picks up", sent.getString("Message"));
        // UserId 11 is the profile's child; the form only supplied the message.
        assertEquals(11, sent.getInt("UserId"));
    }

    @Test
    public void relayLogsShowWhetherEachIsAllowed() throws Exception {
        // The log carries only UserId 11. The row should still show that child's name, "Ida Lund",
        // and Allow true as the relaylog_allowed text.
        Backend.fresh().on("GET", "/users/11/relaylogs", 200, "[{\"Id\":5,\"UserId\":11,\"Allow\":true}]");
        RelaylogFragment fragment = (RelaylogFragment) open(R.id.nav_relaylogs);
        Backend.await(() -> fragment.adapter.getItemCount() == 1);
        RelayLogItem item = (RelayLogItem) row(fragment.history, 0);
        assertEquals("Ida Lund", item.name.getText().toString());
        assertEquals(activity.getString(R.string.relaylog_allowed), item.allow.getText().toString());
    }

    @Test
    public void aTappedQuestionnaireOpensAndItsAnswerIsPut() throws Exception {
        // The answer is PUT to a path built from the questionnaire Id 42, not the child id; the
        // child goes in the body as ChildId.
        backend = Backend.fresh().on("GET", "/users/11/questionnaries", 200,
                "[{\"Id\":42,\"Title\":\"Zoo trip\",\"Question\":\"<p>May Ida go to the zoo?</p>\",\"UserComment\":true}]")
                .on("PUT", "/users/42/questionnaries", 200, "{}");
        QuestionaireFragment fragment = (QuestionaireFragment) open(R.id.nav_questionnaire);
        Backend.await(() -> fragment.adapter.getItemCount() == 1);
        RecyclerView.ViewHolder item = row(fragment.history, 0);
        assertEquals("Zoo trip", ((QuestionaireItem) item).title.getText().toString());

        item.itemView.performClick();
        QuestionaireActivity form = next(QuestionaireActivity.class);
        // The question's HTML paragraph is shown as plain text.
        assertEquals("May Ida go to the zoo?", form.header.getText().toString());
        form.findViewById(R.id.yes_no_item_yes).performClick();
        form.comment.setText("Yes, with a packed lunch");
        form.findViewById(R.id.menu_topbar_accept).performClick();
        Backend.await(() -> backend.last("PUT", "/users/42/questionnaries") != null);
        JSONObject sent = new JSONObject(backend.last("PUT", "/users/42/questionnaries").bodyText());
        // Yes is sent as Answer 1, and the comment under the lowercase key "text".
        assertEquals(1, sent.getInt("Answer"));
        assertEquals("Yes, with a packed lunch", sent.getString("text"));
        assertEquals(11, sent.getInt("ChildId"));
    }

    @Test
    public void illnessesListCurrentOnesAndTheButtonReportsANewOneAgainAfterAFailedSave() throws Exception {
        // A template; String.format fills in the Id, the first absent day and the last absent day.
        String illness = "{\"Id\":%d,\"Type\":\"Illness\",\"UserId\":11,\"FirstAbsentDay\":\"%s\",\"LastAbsentDay\":\"%s\",\"Comment\":\"\",\"Cause\":\"\"}";
        // One illness has already ended and one runs on; the first POST is answered with 500.
        backend = Backend.fresh().on("GET", "/users/11/absence", 200, "[" + String.format(illness, 1, "2020-01-01T00:00:00", "2020-01-02T00:00:00")
                + "," + String.format(illness, 2, "2029-12-30T00:00:00", "2030-01-02T00:00:00") + "]")
                .on("POST", "/users/11/absence", 500, "");
        IllnessFragment fragment = (IllnessFragment) open(R.id.nav_illness);
        Backend.await(() -> fragment.adapter.getItemCount() > 0);
        // Only the current illness, Id 2, is listed.
        assertEquals(1, fragment.adapter.getItemCount());
        assertEquals(2, fragment.adapter.getItem(0).getId());
        assertEquals(IllnessItem.class, row(fragment.history, 0).getClass());

        fragment.getView().findViewById(R.id.fragment_illness_fab).performClick();
        IllnessActivity form = next(IllnessActivity.class);
        form.illness.comments.setText("fever");
        // The first accept meets the 500 reply.
        form.findViewById(R.id.menu_topbar_accept).performClick();
        // Waits until the accept button shows again after the failed save, so the form can be sent
        // a second time.
        Backend.await(() -> form.findViewById(R.id.menu_topbar_accept).isShown());
        // Switches the POST reply to 200 and calls clear(), after which the wait below only passes
        // once the retry is recorded.
        backend.on("POST", "/users/11/absence", 200, "{}").clear();
        form.findViewById(R.id.menu_topbar_accept).performClick();
        Backend.await(() -> backend.last("POST", "/users/11/absence") != null);
        JSONObject sent = new JSONObject(backend.last("POST", "/users/11/absence").bodyText());
        assertEquals("Illness", sent.getString("Type"));
        assertEquals(11, sent.getInt("UserId"));
        assertEquals("fever", sent.getString("Comment"));
    }

    @Test
    public void aDailyMessageTheServerRefusesKeepsTheFormOpenWithTheError() throws Exception {
        // An empty list, and a POST that is refused with 500.
        backend = Backend.fresh().on("GET", "/users/11/dailymessages", 200, "[]").on("POST", "/users/11/dailymessages", 500, "");
        DailyMessageFragment fragment = (DailyMessageFragment) open(R.id.nav_dailymessages);
        fragment.getView().findViewById(R.id.fragment_illness_fab).performClick();
        DailyMessageActivity form = next(DailyMessageActivity.class);
        form.message.setText("Grandma picks up");
        form.findViewById(R.id.menu_topbar_accept).performClick();
        String error = form.getString(R.string.general_error);
        // Waits for either outcome, closing or the error toast, so the assertions below decide the
        // result.
        Backend.await(() -> form.isFinishing() || error.equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open and the toast shows general_error.
        assertFalse(form.isFinishing());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHardwareEnterInTheIllnessCommentReportsOnce() throws Exception {
        backend = Backend.fresh().on("GET", "/users/11/absence", 200, "[]").on("POST", "/users/11/absence", 200, "{}");
        IllnessFragment fragment = (IllnessFragment) open(R.id.nav_illness);
        fragment.getView().findViewById(R.id.fragment_illness_fab).performClick();
        IllnessActivity form = next(IllnessActivity.class);
        form.illness.comments.setText("fever");
        // Sends a full Enter press, down then up; exactly one POST is expected from the pair.
        form.illness.comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        form.illness.comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Backend.await(form::isFinishing);
        // Idles the looper so any queued second submission would have run before the count.
        shadowOf(Looper.getMainLooper()).idle();
        // Counts POSTs among all recorded requests.
        assertEquals(1, backend.requests().stream().filter(r -> r.method().equals("POST")).count());
    }

    @Test
    public void childReportsShowTheirTypes() throws Exception {
        // Reports are fetched for user 1, the parent profile, not for child 11.
        Backend.fresh().on("GET", "/users/1/childreport", 200,
                "[{\"Id\":\"r1\",\"FileName\":\"r1.pdf\",\"ChildId\":11,\"ReportType\":\"Status report\",\"TimeStamp\":\"2026-05-01T10:00:00\"}]");
        ChildReportFragment fragment = (ChildReportFragment) open(R.id.nav_child_report);
        Backend.await(() -> fragment.adapter.getItemCount() == 1);
        // The row's title shows the ReportType.
        assertEquals("Status report", ((ChildReportView) row(fragment.history, 0)).title.getText().toString());
    }

    @Test
    public void contactsOfTheInstitutionFollowThePagerFilterAndInfoRows() throws Exception {
        // Contacts are fetched by the institution id 4 set in open().
        Backend.fresh().on("GET", "/contact/4", 200, "[{\"ChildName\":\"Bo Berg\",\"Contacts\":[{\"Name\":\"Anna Berg\"}]}]");
        ContactFragment fragment = (ContactFragment) open(R.id.nav_address_list);
        // Four items: three rows for the pager, filter and info named in the test, then the one
        // child from the reply at position 3.
        Backend.await(() -> fragment.adapter.getItemCount() == 4);
        assertEquals("Bo Berg", ((Contact) fragment.adapter.getItem(3)).ChildName);
        assertEquals("Bo Berg", ((ContactItem) row(fragment.history, 3)).name.getText().toString());
    }

    @Test
    public void aChildWithoutContactsShowsThatNoParentsWishToShare() throws Exception {
        Backend.fresh().on("GET", "/contact/4", 200, "[]");
        ContactFragment fragment = (ContactFragment) open(R.id.nav_address_list);
        // An empty reply gives no count to wait for, so the test waits until the refresh indicator
        // stops.
        Backend.await(() -> !fragment.swipeContainer.isRefreshing());
        // Position 3 then holds a TextItemView with the message that no parents wish to share
        // contact info.
        assertEquals(activity.getString(R.string.contacts_no_parents_wish_to_share_contact_info),
                ((TextItemView) row(fragment.history, 3)).text.getText().toString());
    }
}
