/*
 * Robolectric tests that open the calendar hub from the drawer, tap the single item the stubbed
 * backend lists for today, and check the details screen it opens. tapTodaysItem does the shared
 * part: it registers the hub's calendar request on the given stub, signs in a profile with child
 * 11, selects the drawer item, builds CalendarHubActivity from the intent the drawer started,
 * waits for the day list to hold the item and clicks it. Each test supplies the item JSON, with
 * TODAY standing for today's day string, plus any further routes the details screen requests.
 * tearDown clears the static singletons so one test's profile and calendar state never reach the
 * next.
 */
package dk.velberel.bnet.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.calendar.hubfragments.CalendarDayFragment;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.feed.views.SubActivityView;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import stubs.backend.BackendStub;

/** A tap on an item in the calendar hub's day list opens its details. */
@RunWith(AppTestRunner.class)
public class CalendarDetailsTest {
    @After
    public void tearDown() {
        // These are static fields, so without resetting them a later test in the same JVM would
        // start with this test's cache, calendar days and signed-in profile.
        AppCacheUtils.self = null;
        CalendarDayManager.instance = null;
        Profile.setSelf(null);
    }

    /** Opens the calendar hub from the drawer with the one item today and taps it. */
    private CalendarHubActivity tapTodaysItem(BackendStub backend, String item) throws Exception {
        // The same day string is used for the response's Day and to replace every TODAY in the
        // item, so the item always falls on the day the hub shows first.
        String today = DateUtil.dayString(new Date());
        // The stub answers only this exact path, the range from 100 days before to 100 days after
        // today, so the hub must request exactly that window; for example "TODAYT09:00:00" in the
        // item becomes today's date followed by T09:00:00.
        backend.on("GET", "/calendar/calendaritems/" + DateUtil.dayString(DateUtil.addDays(-100, new Date())) + "/"
                + DateUtil.dayString(DateUtil.addDays(100, new Date())), 200, "[{\"Day\":\"" + today + "T00:00:00\",\"CalendarItems\":["
                + item.replace("TODAY", today) + "]}]");
        // Child 11 is the one the items name in Recipients, and the profile must be set before the
        // activity is built because the activity reads it at start.
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"InstitutionId\":3,\"State\":\"CheckedIn\",\"Institution\":{}}]}", Profile.class));
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_calendar_hub));
        // Started intents with no component, such as the location permission request made at
        // start, are skipped until the one that opens the hub is found.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(activity).getNextStartedActivity();
        CalendarHubActivity hub = Robolectric.buildActivity(CalendarHubActivity.class, intent).setup().get();
        // Loading runs off the main thread, so the test polls until the loading bar is hidden and
        // then idles the looper to run the UI work it posted.
        Backend.await(() -> hub.loadingBar.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        // The hub starts on the day view, which is why this cast holds.
        CalendarDayFragment day = (CalendarDayFragment) hub.currentCalendarFragment;
        Backend.await(() -> day.adapterRecycleViewCalendarItems.getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        // A view holder exists only after the idled layout, so the click must come after the wait
        // and the idle above it.
        day.recycleViewCalendarItems.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    @Test
    public void aTappedActivityShowsTheServersDetailsWithTheCalendarTimes() throws Exception {
        // The activity's details route is registered on the same stub before tapTodaysItem adds
        // the calendar route, because the details screen fetches the feed item for Id 5 after the
        // tap.
        CalendarHubActivity hub = tapTodaysItem(Backend.fresh().on("GET", "/activities/5/activityfeeditem", 200, "{\"Title\":\"Tur i skoven\",\"Content\":\"Husk gummistøvler\",\"MaxParticipantCount\":10,"
                + "\"ParticipantSpotsLeft\":4,\"Replies\":[{\"UserId\":11,\"Attending\":true,\"NumberOfPeople\":1}],\"Attachments\":[]}"),
                "{\"Id\":\"5\",\"ItemType\":\"Activity\",\"Title\":\"Tur i skoven\",\"StartDate\":\"TODAYT09:00:00\",\"EndDate\":\"TODAYT12:00:00\",\"Recipients\":[{\"Id\":11}]}");
        CalendarDetailsFragment details = (CalendarDetailsFragment) hub.getSupportFragmentManager().findFragmentByTag("ActivityCalendarDetailsFragment");
        // The feed item arrives asynchronously; the checks below are meaningful only once it is
        // set.
        Backend.await(() -> details.feedItem != null);
        assertEquals(View.GONE, details.loadingBar.getVisibility());
        assertEquals("Tur i skoven", details.dch.header.getText().toString());
        assertEquals("Husk gummistøvler", details.dch.content.getText().toString());
        // The times shown come from the calendar item's StartDate and EndDate (09:00 and 12:00),
        // not from the feed item, which has no times.
        assertTrue(details.dch.date.getText().toString().endsWith(" 09:00 - 12:00"));
        ViewGroup container = details.getView().findViewById(R.id.fragment_details_container);
        SubActivityView sub = (SubActivityView) container.getChildAt(container.getChildCount() - 1);
        // The last view in the details container is the participation summary; its "4 spots left"
        // is the server's ParticipantSpotsLeft.
        assertEquals("Coming: 2\n4 spots left", sub.text.getText().toString());
    }

    @Test
    public void aTappedDailyMessageShowsTheMessage() throws Exception {
        // A daily message needs no further request, so the stub holds only the calendar route.
        CalendarHubActivity hub = tapTodaysItem(Backend.fresh(), "{\"Id\":\"8\",\"ItemType\":\"DailyMessage\",\"Title\":\"Dagens besked\","
                + "\"Message\":\"Ida sov til middag\",\"StartDate\":\"TODAYT08:00:00\",\"Recipients\":[{\"Id\":11}]}");
        // Unlike the activity details, which are looked up by tag, the daily message's details are
        // looked up by the layout container they were added to.
        CalendarDetailsFragment details = (CalendarDetailsFragment) hub.getSupportFragmentManager().findFragmentById(R.id.activity_entire_layout);
        ViewGroup container = details.getView().findViewById(R.id.fragment_details_container);
        assertEquals("Ida sov til middag", ((SubActivityView) container.getChildAt(container.getChildCount() - 1)).text.getText().toString());
    }
}
