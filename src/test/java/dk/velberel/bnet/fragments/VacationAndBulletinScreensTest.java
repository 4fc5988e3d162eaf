/*
 * Drives BNetActivity through its drawer into three screens against a stubbed backend and checks
 * what each shows and sends. Each test first registers its responses with Backend.fresh(), then
 * open() sets a signed-in profile with one child, builds the activity, selects a drawer item and
 * returns whichever fragment then sits in fragmentHolder. The tests read the fragments' fields
 * (adapter, history, swipeContainer, feedAdapter) and check the intents they start or the requests
 * the stub recorded. tearDown clears the static profile so the next test starts without one.
 */
package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.VacationPeriodActivity;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** The vacation list, the vacation periods list and the bulletin, each opened from BNetActivity's drawer. */
@RunWith(AppTestRunner.class)
public class VacationAndBulletinScreensTest {
    /**
     * Assigned by each test before open(), so the stub is ready before the fragment's first
     * request; read afterwards through last() and requests().
     */
    private BackendStub backend;
    /**
     * Kept so a test can pause and resume the same activity after open() has built it.
     */
    private ActivityController<BNetActivity> controller;

    /**
     * The profile is set before the activity is built, so the activity starts with child 11
     * already present. The cast is unchecked: the caller's declared type decides it, and a
     * mismatch fails with ClassCastException at the call site.
     */
    private <T> T open(int navId) throws Exception {
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"State\":\"CheckedIn\","
                + "\"Institution\":{},\"AppConfigurationSettings\":{\"customer_has_vacation\":\"true\"}}]}", Profile.class));
        controller = Robolectric.buildActivity(BNetActivity.class).setup();
        BNetActivity activity = controller.get();
        // Draining every queued started intent here means later getNextStartedActivity calls see
        // only what a tap starts.
        while (shadowOf(activity).getNextStartedActivity() != null) { } // the location permission request at start
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(navId));
        // Runs the work the menu selection posted to the main looper, so the new fragment is in
        // fragmentHolder before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    /**
     * A RecyclerView makes no view holders until it is measured and laid out; the fixed 1000 by
     * 2000 box holds the few rows used here, and a position outside it would give a null holder
     * and a NullPointerException.
     */
    private static void tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @After
    public void tearDown() {
        // Profile's self is static, so it is cleared after every test.
        Profile.setSelf(null);
    }

    @Test
    public void vacationListShowsCurrentVacationsOpensOneOnTapAndDeletesASwipedOne() throws Exception {
        // Three DayOff absences for child 11, of which id 6 has already ended; only the DELETE for
        // id 7 is stubbed, matching the row swiped later.
        backend = Backend.fresh().on("GET", "/users/11/absence", 200, "[{\"Id\":5,\"UserId\":11,\"Type\":\"DayOff\","
                + "\"FirstAbsentDay\":\"2040-07-01T00:00:00\",\"LastAbsentDay\":\"2040-07-14T00:00:00\"},"
                + "{\"Id\":6,\"UserId\":11,\"Type\":\"DayOff\",\"FirstAbsentDay\":\"2020-07-01T00:00:00\",\"LastAbsentDay\":\"2020-07-02T00:00:00\"},"
                + "{\"Id\":7,\"UserId\":11,\"Type\":\"DayOff\",\"FirstAbsentDay\":\"2041-02-01T00:00:00\",\"LastAbsentDay\":\"2041-02-03T00:00:00\"}]")
                .on("DELETE", "/absence/7", 200, "");
        VacationFragment vacations = open(R.id.nav_vacation);
        Backend.await(() -> !vacations.swipeContainer.isRefreshing());
        // The list asks only for absences of type DayOff.
        assertEquals("type=DayOff", backend.last("GET", "/users/11/absence").query());
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < vacations.adapter.getItemCount(); i++) ids.add(vacations.adapter.getItem(i).getId());
        // Id 6 lies wholly in the past, so only 5 and 7 are expected in the list.
        assertEquals(List.of(5, 7), ids);

        // Row 0 is vacation 5; the tap starts VacationActivity with the Vacation as "item" and the
        // child's id as "userid".
        tap(vacations.history, 0);
        Intent started = shadowOf(vacations.getActivity()).getNextStartedActivity();
        assertEquals(VacationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, ((Vacation) started.getSerializableExtra("item")).Id);
        assertEquals(11, started.getIntExtra("userid", 0));

        vacations.adapter.onItemDismiss(1); // what a swipe on the second row does
        // The delete is awaited only after pausing, and it must name /absence/7, the row at
        // position 1.
        controller.pause();
        Backend.await(() -> backend.last("DELETE", "/absence/") != null);
        assertEquals("/absence/7", backend.last("DELETE", "/absence/").path());
        controller.resume().pause(); // a later pause sends nothing again
        // Half a second gives a repeated DELETE time to arrive, so a count of exactly one shows
        // the second pause sent nothing.
        Thread.sleep(500);
        assertEquals(1, backend.requests().stream().filter(r -> r.method().equals("DELETE")).count());
        vacations.adapter.deleteWithUndo.deleteTask.cancel(true); // its undo timer would hold up the next test's tasks
    }
    @Test
    public void vacationPeriodsListsEachChildsPeriodsAndATapOpensOne() throws Exception {
        // Last edited on 1 January of a later year, a day of the year before today's.
        backend = Backend.fresh().on("GET", "/users/1/vacationperiods", 200, "[{\"ChildId\":11,\"VacationPeriods\":[{\"VacationPeriodId\":4,"
                + "\"VacationPeriodName\":\"Summer\",\"LastEditDate\":\"2040-01-01T00:00:00\",\"Institutions\":[],"
                + "\"Days\":[{\"Date\":\"2040-07-01T00:00:00\",\"InstitutionId\":0}]}]}]");
        // The periods request uses the signed-in user's id 1, while each period carries its
        // child's id.
        VacationPeriodFragment periods = open(R.id.nav_vacation_periods);
        // One period for child 11 gives one row.
        Backend.await(() -> periods.adapter.getItemCount() == 1);
        VacationPeriod period = (VacationPeriod) periods.adapter.getItem(0);
        assertEquals(11, period.ChildId);

        // The tap starts VacationPeriodActivity with the period as "item", carrying both its own
        // id 4 and child id 11.
        tap(periods.history, 0);
        Intent started = shadowOf(periods.getActivity()).getNextStartedActivity();
        assertEquals(VacationPeriodActivity.class.getName(), started.getComponent().getClassName());
        VacationPeriod sent = (VacationPeriod) started.getSerializableExtra("item");
        assertEquals(4, sent.VacationPeriodId);
        assertEquals(11, sent.ChildId);
    }

    @Test
    public void bulletinShowsTheItemsTheServerGives() throws Exception {
        // Both pages are stubbed: skip=0 returns two items and skip=10 returns an empty array, so
        // the second page request adds nothing.
        backend = Backend.fresh().on("GET", "/users/1/bulletin?skip=10&take=10", 200, "[]").on("GET", "/users/1/bulletin?skip=0&take=10", 200, "[{\"Type\":\"News\",\"Title\":\"Sports day\","
                + "\"PublishDate\":\"2026-04-30T10:00:00\",\"RecipientUserIds\":[11]},"
                + "{\"Type\":\"Diary\",\"Title\":\"Trip\",\"PublishDate\":\"2026-04-29T10:00:00\",\"RecipientUserIds\":[11]}]");
        BulletinFragment bulletin = open(R.id.nav_bulletin);
        // More than two rows are awaited because the list holds a MetaFeedItem ahead of the two
        // server items, and the skip=10 request shows the second page was asked for.
        Backend.await(() -> bulletin.feedAdapter.getItemCount() > 2 && backend.last("GET", "/users/1/bulletin?skip=10") != null);
        // The sleep and idle let the answer to the second page be applied on the main thread
        // before the list is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        // Each entry is named by class, plus its title when it is a FeedItem, so "MetaFeedItem
        // null" means that entry is a FeedItem with a null title.
        for (Object item : bulletin.feedAdapter.mDataset) shown.add(item.getClass().getSimpleName() + (item instanceof FeedItem ? " " + ((FeedItem) item).title : ""));
        assertEquals(List.of("MetaFeedItem null", "NewsFeedItem Sports day", "DiaryFeedItem Trip"), shown);
    }
}
