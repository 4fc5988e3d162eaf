/*
 * Tests PickupFragmentWithPeriods, where each day takes its plan from the attendance period whose
 * dates cover it, plus any overrides. The schedule offers two single-week periods, one ending this
 * Sunday and one starting next Monday, and one override on this Wednesday. The profile is set from
 * JSON, BNetActivity is started, the drawer's pickup item is selected and the test waits for the
 * first week. It then checks the rows, the activity the floating button starts, and a swipe delete
 * that restores the period's day and sends the DELETE for the override.
 */
package dk.velberel.bnet.fragments.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.PickupSingleDayCreateActivity;
import dk.velberel.bnet.pickup.models.PickupDay;
import dk.velberel.bnet.pickup.models.PickupWeekHeader;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** The drawer's attendance plan built from the child's attendance periods. */
@RunWith(AppTestRunner.class)
public class PickupFragmentWithPeriodsTest {
    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    /**
     * Midnight of the day plusDays after monday, formatted as the schedule JSON expects.
     */
    private static String day(Calendar monday, int plusDays) {
        Calendar day = (Calendar) monday.clone();
        day.add(Calendar.DATE, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00").format(day.getTime());
    }

    /**
     * One period from monday plus from to monday plus to, holding a single untitled week with the
     * given days.
     */
    private static String period(Calendar monday, int from, int to, String days) {
        return "{\"FromDate\":\"" + day(monday, from) + "\",\"ToDate\":\"" + day(monday, to) + "\",\"Weeks\":[{\"Id\":1,\"SortOrder\":0,\"Days\":[" + days + "]}]}";
    }

    private static String weekday(String dayOfWeek, String departs, int proxyId, String alternate) {
        return "{\"DayOfWeek\":\"" + dayOfWeek + "\",\"Departs\":\"" + departs + "\",\"ProxyId\":" + proxyId + ",\"Alternate\":\"" + alternate + "\",\"Type\":\"Pickup\"}";
    }

    @Test
    public void showsEachDayFromThePeriodCoveringItAndASwipedOverrideIsDeleted() throws Exception {
        Calendar monday = Calendar.getInstance(Config.locale);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String thisWeek = weekday("1", "15:00:00", 21, "") + "," + weekday("3", "15:00:00", 21, "");
        // The first period runs from two weeks back to this Sunday (day 6) and the second from
        // next Monday (day 7) on, so the two weeks fall in different periods.
        BackendStub backend = Backend.fresh().on("GET", "/users/11/schedule/expandedschedule/3", 200, "{\"AttendancePeriods\":["
                        + period(monday, -14, 6, thisWeek) + "," + period(monday, 7, 60, weekday("1", "16:00:00", 0, "Moster")) + "],"
                        + "\"AttendanceOverrides\":[{\"Id\":99,\"Date\":\"" + day(monday, 2) + "\",\"Departs\":\"14:30:00\",\"ProxyId\":0,\"Alternate\":\"Farmor\",\"Type\":\"Pickup\"}],"
                        + "\"Absences\":[],\"DaysClosed\":[],\"BusList\":[]}")
                .on("GET", "/users/11/schedule/pickuppersons/3", 200, "{\"Proxies\":[{\"Id\":21,\"Name\":\"Mor Lund\"}],\"Busses\":[]}")
                .on("DELETE", "/users/11/schedule/overrides/99", 200, "");
        // Child 11 at institution 3 matches the route paths, and the customer_has_checkin_out
        // setting is on.
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"InstitutionId\":3,\"State\":\"CheckedIn\","
                + "\"Institution\":{},\"AppConfigurationSettings\":{\"customer_has_checkin_out\":\"true\"}}]}", Profile.class));
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        BNetActivity host = controller.get();
        // Draining here leaves only the activity the floating button starts for the check below.
        while (shadowOf(host).getNextStartedActivity() != null) { } // the location permission request at start
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_pickup));
        shadowOf(Looper.getMainLooper()).idle();
        PickupFragmentWithPeriods fragment = (PickupFragmentWithPeriods) host.getCurrentFragment();
        Backend.await(() -> fragment.adapter.getItemCount() >= 9);
        if (fragment.adapter.getItemCount() == 9) fragment.fetchData(); // the next week, as scrolling loads it

        // The period weeks have no Title, so the header name is empty.
        assertEquals("", ((PickupWeekHeader) fragment.adapter.getItem(1)).mName);
        PickupDay thisMonday = (PickupDay) fragment.adapter.getItem(2);
        assertEquals("Mor Lund", thisMonday.getPicker().Name);
        assertEquals("15:00", thisMonday.getPickupTime());
        PickupDay wednesday = (PickupDay) fragment.adapter.getItem(4);
        assertEquals("Farmor", wednesday.getPicker().Name);
        assertEquals("14:30", wednesday.getPickupTime());
        PickupDay nextMonday = (PickupDay) fragment.adapter.getItem(10);
        // Next Monday comes from the second period, and ProxyId 0 falls back to the Alternate
        // text.
        assertEquals("Moster", nextMonday.getPicker().Name);
        assertEquals("16:00", nextMonday.getPickupTime());

        host.findViewById(R.id.pickup_fab_overwrite).performClick();
        Intent create = shadowOf(host).getNextStartedActivity();
        assertEquals(PickupSingleDayCreateActivity.class.getName(), create.getComponent().getClassName());
        // The child id passed on is 11, the child from the profile.
        assertEquals(11, create.getIntExtra("childId", 0));

        fragment.adapter.onItemDelete(4); // the swipe
        // Deleting the override at row 4 puts back Wednesday from the first period, with its proxy
        // and without the override flag.
        PickupDay restored = (PickupDay) fragment.adapter.getItem(4);
        assertEquals("Mor Lund", restored.getPicker().Name);
        assertFalse(restored.isOverride());
        // The toast and the DELETE are awaited only after the activity is paused.
        controller.pause();
        Backend.await(() -> host.getString(R.string.attendance_pickup_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(backend.last("DELETE", "/users/11/schedule/overrides/99"));
        fragment.adapter.deleteWithUndo.deleteTask.cancel(true); // its undo timer would hold up the next test's tasks
    }
}
