/*
 * Builds the pickup plan of PickupFragment from a recurring two-week cycle and one override, and
 * checks the resulting adapter rows. The test sets a profile whose only child has the check-in/out
 * feature on, answers the schedule and pickup-persons calls for that child and institution, adds
 * the fragment to a plain FragmentActivity and waits for the first week. The JSON helpers place
 * every date relative to Monday of the current week, so the expected rows hold on any run date.
 * Rows are read by index: the pager at 0, then a week header and seven days for each week.
 */
package dk.velberel.bnet.fragments.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.models.PickupDay;
import dk.velberel.bnet.pickup.models.PickupWeekHeader;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.ConfigUtils;

@RunWith(AppTestRunner.class)
public class PickupFragmentTest {

    /**
     * Midnight of the day plusDays after monday, in the form the schedule JSON uses; plusDays 2
     * gives that week's Wednesday.
     */
    private static String day(Calendar monday, int plusDays) {
        Calendar day = (Calendar) monday.clone();
        day.add(Calendar.DATE, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00").format(day.getTime());
    }

    /**
     * One weekday entry of a recurring week; the assertions below take dayOfWeek 1 as Monday and 3
     * as Wednesday.
     */
    private static String weekday(String dayOfWeek, String departs, int proxyId, String alternate) {
        return "{\"DayOfWeek\":\"" + dayOfWeek + "\",\"Arrives\":\"08:00:00\",\"Departs\":\"" + departs + "\",\"ProxyId\":" + proxyId
                + ",\"Alternate\":\"" + alternate + "\",\"Type\":\"Pickup\"}";
    }

    @Test
    public void buildsTheWeeksFromTheRecurringWeeksAndTheOverrides() throws Exception {
        Profile profile = new Profile();
        profile.id = 1;
        Child child = new Child();
        child.id = 7;
        child.InstitutionId = 3;
        child.name = "Ida";
        Map<String, String> settings = new HashMap<>();
        settings.put(ConfigUtils.CustomerFeatureType.CHECKIN_OUT.getConfigKey(), "true");
        child.appConfigurationSettings = settings;
        profile.childList = new ArrayList<>(Collections.singletonList(child));
        Profile.setSelf(profile);

        // Monday of the current week as Config.locale counts weeks; every date in the schedule is
        // an offset from it.
        Calendar monday = Calendar.getInstance(Config.locale);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // The week with SortOrder 1 is listed first, yet this week is expected to show SortOrder
        // 0, so the cycle follows SortOrder and not list order. The override on day 2 replaces
        // Wednesday's pickup.
        String schedule = "{\"RecurringAttendance\":{\"FromDate\":\"" + day(monday, 0) + "\",\"Weeks\":["
                + "{\"Id\":2,\"SortOrder\":1,\"Title\":\"Uge B\",\"Days\":[" + weekday("1", "16:00:00", 0, "Moster") + "]},"
                + "{\"Id\":1,\"SortOrder\":0,\"Title\":\"Uge A\",\"Days\":[" + weekday("1", "15:00:00", 11, "") + "," + weekday("3", "15:00:00", 11, "") + "]}]},"
                + "\"AttendanceOverrides\":[{\"Id\":99,\"Date\":\"" + day(monday, 2) + "\",\"Departs\":\"14:30:00\",\"ProxyId\":0,\"Alternate\":\"Farmor\",\"Type\":\"Pickup\"}],"
                + "\"Absences\":[],\"DaysClosed\":[],\"BusList\":[]}";
        // Both routes carry child id 7 and institution id 3, as set on the child above.
        Backend.fresh()
                .on("GET", "/users/7/schedule/expandedschedule/3", 200, schedule)
                .on("GET", "/users/7/schedule/pickuppersons/3", 200, "{\"Proxies\":[{\"Id\":11,\"Name\":\"Mor Hansen\"}],\"Busses\":[]}");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PickupFragment fragment = PickupFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Nine rows are the pager, one header and seven days, which is one loaded week.
        Backend.await(() -> fragment.adapter.getItemCount() >= 9);
        if (fragment.adapter.getItemCount() == 9) {
            // The next week, as scrolling down loads it.
            fragment.fetchData();
        }

        // The pager, then a header and Monday to Sunday for each week.
        assertEquals("Uge A", ((PickupWeekHeader) fragment.adapter.getItem(1)).mName);
        PickupDay thisMonday = (PickupDay) fragment.adapter.getItem(2);
        // ProxyId 11 resolves to the name in the pickup-persons answer.
        assertEquals("Mor Hansen", thisMonday.getPicker().Name);
        assertEquals("15:00", thisMonday.getPickupTime());
        assertFalse(thisMonday.isOverride());
        // Wednesday is overridden: another person picks up at another time.
        PickupDay wednesday = (PickupDay) fragment.adapter.getItem(4);
        assertEquals("Farmor", wednesday.getPicker().Name);
        assertEquals("14:30", wednesday.getPickupTime());
        assertTrue(wednesday.isOverride());
        assertEquals(99, wednesday.getId());
        // Tuesday has no plan in the week.
        assertNull(((PickupDay) fragment.adapter.getItem(3)).getPicker());
        // The weeks take turns: next week is the second week of the cycle.
        assertEquals("Uge B", ((PickupWeekHeader) fragment.adapter.getItem(9)).mName);
        // Index 10 is next week's Monday: its header sits at 9 and its days at 10 to 16.
        PickupDay nextMonday = (PickupDay) fragment.adapter.getItem(10);
        // This Monday entry has ProxyId 0, so the picker is named by its Alternate text.
        assertEquals("Moster", nextMonday.getPicker().Name);
        assertEquals("16:00", nextMonday.getPickupTime());
    }
}
