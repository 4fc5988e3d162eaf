/*
 * Robolectric tests that open screens from the drawer's calendar and pick-up part as BNetActivity
 * opens them, let BackendStub answer their requests, and check what they show and what they send
 * back. open signs in child 11 at institution 3, builds the activity, selects a drawer item, idles
 * the main looper and returns the fragment then in fragmentHolder. Routes must be registered
 * before open, since the screens request their data as soon as they start. Some tests switch
 * static Config flags that change which screen the pick-up item opens, and tearDown resets those
 * together with the static singletons.
 */
package dk.velberel.bnet.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.calendar.hubfragments.CalendarDayFragment;
import dk.velberel.bnet.calendar.hubfragments.CalendarWeekFragment;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.fragments.BasisForInvoicingFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.pickup.PickupFragment;
import dk.velberel.bnet.fragments.pickup.PickupRollingFragment;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.pickup.PickupCreateRollingActivity;
import dk.velberel.bnet.pickup.models.ScheduleWeekItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.klax.InvoiceAttendanceTimeAdapter;
import stubs.backend.BackendStub;

/** Screens of the drawer's calendar and pick-up part, opened as the drawer opens them, against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class CalendarDrawerScreensTest {
    /**
     * Kept after open so tests can read the activities it started and its fragment manager.
     */
    private BNetActivity activity;

    /** BNetActivity for child 11 (institution 3), with the drawer item chosen. */
    private <T> T open(int item) {
        // Both configuration values are strings, and the child belongs to institution 3, which the
        // routes below use in their paths and queries.
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"InstitutionId\":3,\"State\":\"CheckedIn\","
                + "\"Institution\":{},\"AppConfigurationSettings\":{\"customer_has_checkin_out\":\"true\",\"customer_has_time_management\":\"true\"}}]}", Profile.class));
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(item));
        // Idling lets the fragment transaction started by the drawer commit, so findFragmentById
        // sees the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    @After
    public void tearDown() {
        AppCacheUtils.self = null;
        CalendarDayManager.instance = null;
        // Both Config flags are static, and each changes which screen the pick-up drawer item
        // opens, so leaving one set would send the next test to the wrong screen.
        Config.hasContractHours = false;
        Config.role_has_attendance_rolling_week = false;
        Profile.setSelf(null);
    }

    @Test
    public void holidayPeriodsAreListedAndAPeriodsCareRequirementsArePosted() throws Exception {
        // The first %d is the day's Id and the second the day digit, which %2$d repeats in From
        // and To; String.format(day, 72, 2) gives Id 72, Date 2030-07-02, From 2030-07-02T08:00:00
        // and To 2030-07-02T15:00:00. The "0" before the digit fits only days 1 to 9.
        String day = "{\"Id\":%d,\"Date\":\"2030-07-0%d\",\"Type\":\"Require\",\"From\":\"2030-07-0%2$dT08:00:00\",\"To\":\"2030-07-0%2$dT15:00:00\"}";
        BackendStub backend = Backend.fresh().on("GET", "/users/11/holidayperiods", 200, "[{\"Id\":5,\"Name\":\"Sommerferie\",\"HolidayStart\":\"2030-07-01\","
                + "\"HolidayEnd\":\"2030-07-02\",\"Deadline\":\"2030-06-01\",\"Days\":[" + String.format(day, 71, 1) + "," + String.format(day, 72, 2) + "]}]")
                .on("GET", "/institutions/3/openinghours", 200, "{}").on("POST", "/users/11/holidayperiods/5", 200, "");
        HolidayPeriodFragment fragment = open(R.id.nav_holiday_periods);
        // Waits for the one period to load, then idles so its row is laid out and
        // findViewHolderForAdapterPosition returns it.
        Backend.await(() -> fragment.adapter.getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = fragment.history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.history_holiday_period_item_name);
        assertEquals("Sommerferie", name.getText().toString());

        // Tapping the period opens its days; daysAdapter is set only once they are shown.
        fragment.history.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.await(() -> fragment.daysAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Accept posts the period's days to the period's own route, Id 5.
        fragment.topbar.findViewById(R.id.menu_topbar_accept).performClick();
        Backend.await(() -> backend.last("POST", "/users/11/holidayperiods/5") != null);
        // The body is a JSON array of both days in their order, so index 1 is day 72 with the To
        // time built from the template.
        JSONArray sent = new JSONArray(backend.last("POST", "/users/11/holidayperiods/5").bodyText());
        assertEquals(2, sent.length());
        assertEquals(72, sent.getJSONObject(1).getInt("Id"));
        assertEquals("Require", sent.getJSONObject(1).getString("Type"));
        assertEquals("2030-07-02T15:00:00", sent.getJSONObject(1).getString("To"));
    }

    /** The backend with child 11's two rolling weeks, Uge A and Uge B, from today. */
    private static BackendStub rollingWeeks() throws Exception {
        // FromDate is today, so the recurring weeks begin in the current week.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The weeks arrive out of order, Uge B (SortOrder 2) before Uge A (SortOrder 1); the
        // contract-hours test expects Uge A in the first row.
        return Backend.fresh().on("GET", "/users/11/schedule/expandedschedule/3", 200, "{\"AttendanceOverrides\":[],\"Absences\":[],\"DaysClosed\":[],\"RecurringAttendance\":{\"FromDate\":\""
                + today + "T00:00:00\",\"Weeks\":[{\"Id\":6,\"SortOrder\":2,\"Title\":\"Uge B\",\"Days\":[]},{\"Id\":5,\"SortOrder\":1,\"Title\":\"Uge A\",\"Days\":[]}]}}");
    }

    @Test
    public void withRollingWeeksThePickUpPlanLeadsToCreatingReorderingAndDeletingWeeks() throws Exception {
        // The pick-up plan fetches pick-up persons first; the PUT and DELETE routes answer the
        // reorder and the swipe further down.
        BackendStub backend = rollingWeeks().on("GET", "/users/11/schedule/pickuppersons/3", 200, "{\"Proxies\":[],\"Busses\":[]}")
                .on("PUT", "/users/11/schedule/weeks/order", 200, "{}").on("DELETE", "/users/11/schedule/weeks/6", 200, "");
        // With this role flag the pick-up item opens the plan, whose rolling button leads on to
        // the weeks; with contract hours instead it opens the weeks directly.
        Config.role_has_attendance_rolling_week = true;
        PickupFragment plan = open(R.id.nav_pickup);
        // Compares exact classes, so a different fragment type in the holder fails here.
        assertEquals(PickupFragment.class, plan.getClass());
        plan.getView().findViewById(R.id.pickup_fab_rolling).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rolling weeks replace the plan in the same holder.
        PickupRollingFragment weeks = (PickupRollingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        // adapter is null until the schedule is loaded, hence the null check before the count.
        Backend.await(() -> weeks.adapter != null && weeks.adapter.getItemCount() == 2);

        // Empties the queue of started activities so the next one read is the one the button below
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null) { } // the location permission request at start
        weeks.getView().findViewById(R.id.fragment_pickup_rolling_fab).performClick();
        assertEquals(PickupCreateRollingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Moving row 0 to 1 turns [Uge A (5), Uge B (6)] into [Uge B (6), Uge A (5)], which is the
        // order [6,5] expected in the PUT body.
        weeks.adapter.onItemMove(0, 1); // the drag
        weeks.topbar.findViewById(R.id.menu_topbar_accept).performClick();
        Backend.await(() -> backend.last("PUT", "/users/11/schedule/weeks/order") != null);
        // The body is compared as an exact string, so field name, order and spacing all matter.
        assertEquals("{\"Order\":[6,5]}", backend.last("PUT", "/users/11/schedule/weeks/order").bodyText());
        // After the move row 0 holds week 6, so the swipe deletes week 6.
        weeks.adapter.onItemDismiss(0); // the swipe
        Backend.await(() -> backend.last("DELETE", "/users/11/schedule/weeks/6") != null);
    }

    @Test
    public void withContractHoursTheRollingWeeksAreShownWithTheCurrentWeekAndATapEditsAWeek() throws Exception {
        // Only the schedule route is needed here; the returned stub is not used.
        rollingWeeks();
        Config.hasContractHours = true;
        PickupRollingFragment fragment = open(R.id.nav_pickup);
        Backend.await(() -> fragment.adapter != null && fragment.adapter.getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        ScheduleWeekItem first = (ScheduleWeekItem) fragment.recyclerView.findViewHolderForAdapterPosition(0);
        ScheduleWeekItem second = (ScheduleWeekItem) fragment.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("Uge A", first.title.getText().toString());
        // Uge A is marked as the current week since the weeks start today with it; the other row's
        // marker is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, first.current.getVisibility());
        assertEquals("Uge B", second.title.getText().toString());
        assertEquals(View.INVISIBLE, second.current.getVisibility());

        while (shadowOf(activity).getNextStartedActivity() != null) { } // the location permission request at start
        second.itemView.performClick();
        // Tapping Uge B starts the create activity with that week as the serializable "item", so
        // its Id is 6.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickupCreateRollingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(6, ((ScheduleWeeks) edit.getSerializableExtra("item")).Id);
    }

    @Test
    public void basisForInvoicingLoadsLastMonthsCheckInTimesForTheChild() throws Exception {
        // One check-in row with 2.5 hours of overtime, matching the total.
        BackendStub backend = Backend.fresh().on("GET", "/users/11/nemtjekind/GetCheckInTimes", 200, "{\"Product\":\"Fuldtid\",\"TotalOvertimeHours\":2.5,"
                + "\"CheckInTimes\":[{\"Date\":\"2030-03-04T00:00:00\",\"CheckIn\":\"2030-03-04T07:30:00\",\"CheckOut\":\"2030-03-04T16:15:00\",\"OvertimeHours\":2.5}]}");
        BasisForInvoicingFragment fragment = open(R.id.nav_basis_invoice);
        Backend.await(() -> fragment.recycleAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Works out last month's first and last day as the expected range; if today were
        // 2030-03-15 this gives 2030-02-01 and 2030-02-28.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        month.set(Calendar.DAY_OF_MONTH, 1);
        String first = new SimpleDateFormat("yyyy-MM-dd").format(month.getTime());
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The query is compared as a whole string, so parameter order and includeWeekend=true must
        // match too.
        assertEquals("institutionId=3&startDate=" + first + "&endDate=" + new SimpleDateFormat("yyyy-MM-dd").format(month.getTime()) + "&includeWeekend=true",
                backend.last("GET", "/users/11/nemtjekind/GetCheckInTimes").query());
        assertEquals("Fuldtid", fragment.productNameView.getText().toString());
        // Only the start is checked, since a unit follows the number after a space.
        assertTrue(fragment.totalOverTimeSum.getText().toString().startsWith("+2.5 "));
        InvoiceAttendanceTimeAdapter.TimeHolder row = (InvoiceAttendanceTimeAdapter.TimeHolder) fragment.mRecyclerView.findViewHolderForAdapterPosition(0);
        // The row shows check-in and check-out as hours and minutes from the ISO times.
        assertEquals("07:30 - 16:15", row.value.getText().toString());
        assertEquals("+2.5", row.overtime.getText().toString());
    }

    /** The calendar hub from the drawer, with the server's days of the two hundred it loads. */
    private CalendarHubActivity openHub(String days) throws Exception {
        Backend.fresh().on("GET", "/calendar/calendaritems/" + DateUtil.dayString(DateUtil.addDays(-100, new Date())) + "/"
                + DateUtil.dayString(DateUtil.addDays(100, new Date())), 200, days);
        open(R.id.nav_calendar_hub);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(activity).getNextStartedActivity(); // the location permission request at start
        CalendarHubActivity hub = Robolectric.buildActivity(CalendarHubActivity.class, intent).setup().get();
        // Loading runs off the main thread, so the test polls the loading bar before idling the
        // looper.
        Backend.await(() -> hub.loadingBar.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    @Test
    public void theCalendarHubLoadsTwoHundredDaysAndShowsTodaysItems() throws Exception {
        String today = DateUtil.dayString(new Date());
        CalendarHubActivity hub = openHub("[{\"Day\":\"" + today + "T00:00:00\",\"CalendarItems\":[{\"Id\":\"5\","
                + "\"ItemType\":\"Activity\",\"Title\":\"Tur i skoven\",\"StartDate\":\"" + today + "T09:00:00\",\"EndDate\":\"" + today + "T12:00:00\",\"Recipients\":[{\"Id\":11}]}]}]");
        CalendarDayFragment day = (CalendarDayFragment) hub.currentCalendarFragment;
        Backend.await(() -> day.adapterRecycleViewCalendarItems.getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The first row of the day list shows the item's title and its start and end times.
        ItemViewWithDateTitle row = (ItemViewWithDateTitle) day.recycleViewCalendarItems.findViewHolderForAdapterPosition(0);
        assertEquals("Tur i skoven", row.txtTitle.getText().toString());
        assertEquals("09:00", row.startTime.getText().toString());
        assertEquals("12:00", row.endTime.getText().toString());
    }

    @Test
    public void theWeekListsATwoDayAbsenceUnderEachOfItsDays() throws Exception {
        // Setting DAY_OF_WEEK moves to the Monday of the current week for Config.locale; Thursday
        // and Friday are then that Monday plus 3 and plus 4 days.
        Calendar monday = Calendar.getInstance(Config.locale);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String thursday = DateUtil.dayString(DateUtil.addDays(3, monday.getTime()));
        String friday = DateUtil.dayString(DateUtil.addDays(4, monday.getTime()));
        // The absence runs from Thursday 00:00 to Friday 23:00, and the server response lists it
        // under both days.
        String absence = "{\"Id\":\"6\",\"ItemType\":\"Absence\",\"AbsenceType\":\"DayOff\",\"Title\":\"Fri\",\"StartDate\":\"" + thursday + "T00:00:00\","
                + "\"EndDate\":\"" + friday + "T23:00:00\",\"Recipients\":[{\"Id\":11}]}";
        CalendarHubActivity hub = openHub("[{\"Day\":\"" + thursday + "T00:00:00\",\"CalendarItems\":[" + absence + "]},"
                + "{\"Day\":\"" + friday + "T00:00:00\",\"CalendarItems\":[" + absence + "]}]");
        // Segment 1 switches the hub to the week view.
        hub.segmentedController.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Section headers are turned into their day strings and items into their titles, so the
        // list can be compared in one assertion.
        for (BaseCalendarItem item : ((CalendarWeekFragment) hub.currentCalendarFragment).adapterCalendarDayItems.mDataset) {
            rows.add(item instanceof SectionCalendarItem ? DateUtil.dayString(((SectionCalendarItem) item).dateForHeader) : item.title);
        }
        // Each day's header is followed by the absence, so a two-day absence appears once under
        // each day.
        assertEquals(List.of(thursday, "Fri", friday, "Fri"), rows);
    }
}
