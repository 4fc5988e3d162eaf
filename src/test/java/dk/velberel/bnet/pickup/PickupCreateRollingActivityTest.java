/*
 * Tests the screen that creates or edits a rolling pick-up week for child 7 at institution 3.
 * setUp builds a profile with that one child and routes opening hours, pickup persons, a POST for
 * new weeks and a PUT for week 5. save() opens the screen, waits for its seven day rows,
 * optionally sets the title, taps accept and waits for the screen to finish. The tests then read
 * the recorded body. Without an item extra the week is POSTed, and with one it is PUT to the
 * item's Id.
 */
package dk.velberel.bnet.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

@RunWith(AppTestRunner.class)
public class PickupCreateRollingActivityTest {

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        Profile profile = new Profile();
        profile.id = 1;
        Child child = new Child();
        child.id = 7;
        // Child id 7 selects the /users/7/ routes and InstitutionId 3 selects the /institutions/3/
        // routes.
        child.InstitutionId = 3;
        child.Type = Child.ChildType.Child;
        profile.childList = new ArrayList<>(Collections.singletonList(child));
        Profile.setSelf(profile);
        // The opening hours give only FridayClose; the assertions show Monday getting 07:00 to
        // 17:00 and Friday departing at 15:00.
        backend = Backend.fresh()
                .on("GET", "/institutions/3/openinghours", 200, "{\"FridayClose\":\"15:00:00\"}")
                .on("GET", "/users/7/schedule/pickuppersons/3", 200, "{\"Proxies\":[{\"Id\":11,\"Name\":\"Mor Hansen\"}],\"Busses\":[]}")
                .on("POST", "/users/7/schedule/weeks", 200, "{\"Title\":\"Uge A\",\"Days\":[]}")
                .on("PUT", "/users/7/schedule/weeks/5", 200, "{}");
    }

    private PickupCreateRollingActivity save(Intent intent, String title) throws Exception {
        PickupCreateRollingActivity activity = Robolectric.buildActivity(PickupCreateRollingActivity.class, intent).setup().get();
        // The seven rows are built only once the opening hours have loaded; when they fail, the
        // container stays empty.
        Backend.await(() -> activity.dayContainer.getChildCount() == 7);
        // Passing null keeps whatever title the screen filled in itself, such as an edited item's
        // title.
        if (title != null) {
            activity.title.setText(title);
        }
        activity.findViewById(R.id.menu_topbar_accept).performClick();
        // Waiting for the screen to finish means the save request has been answered, so its body
        // has been recorded.
        Backend.await(activity::isFinishing);
        return activity;
    }

    /** The days sent, by day of week ("0" is Sunday). */
    private static Map<String, JSONObject> days(JSONObject week) throws Exception {
        // Keyed by the DayOfWeek string; if a day came twice, the later entry would replace the
        // earlier one.
        Map<String, JSONObject> days = new HashMap<>();
        JSONArray array = week.getJSONArray("Days");
        for (int i = 0; i < array.length(); i++) {
            days.put(array.getJSONObject(i).getString("DayOfWeek"), array.getJSONObject(i));
        }
        return days;
    }

    @Test
    public void aNewWeekIsPostedWithTheOpenDaysAtTheirOpeningHours() throws Exception {
        // With no "item" extra the screen starts a new week, which goes out as a POST.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickupCreateRollingActivity.class).putExtra("childId", 7);
        save(intent, "Uge A");

        JSONObject week = new JSONObject(backend.last("POST", "/users/7/schedule/weeks").bodyText());
        assertEquals("Uge A", week.getString("Title"));
        Map<String, JSONObject> days = days(week);
        // Saturday and Sunday have no opening hours, so they are left out.
        assertEquals(5, days.size());
        // Monday, day "1", was never given hours, so it gets 07:00 to 17:00.
        assertEquals("07:00:00", days.get("1").getString("Arrives"));
        assertEquals("17:00:00", days.get("1").getString("Departs"));
        // Friday, day "5", departs at the route's FridayClose of 15:00.
        assertEquals("15:00:00", days.get("5").getString("Departs"));
    }

    @Test
    public void anEditedWeekIsPutWithItsTimesInsideTheOpeningHours() throws Exception {
        ScheduleWeeks item = new ScheduleWeeks();
        item.Id = 5;
        item.Title = "Uge B";
        // 11 is the Id of the one pickup person the route returns.
        ScheduleDays monday = new ScheduleDays("08:00:00", "Sen", "1", "18:30:00", 11, ScheduleDays.PickupType.Pickup, ScheduleDays.PickupType.Pickup);
        item.Days = new ScheduleDays[]{monday};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickupCreateRollingActivity.class)
                .putExtra("childId", 7).putExtra("item", item);
        // The title comes from the item, so the saved week must still be "Uge B".
        save(intent, null);

        // An edited week must not also be created anew.
        assertNull(backend.last("POST", "/users/7/schedule/weeks"));
        JSONObject week = new JSONObject(backend.last("PUT", "/users/7/schedule/weeks/5").bodyText());
        assertEquals("Uge B", week.getString("Title"));
        JSONObject sent = days(week).get("1");
        assertEquals("08:00:00", sent.getString("Arrives"));
        // 18:30 is after closing time, so the leave time is kept at 17:00.
        assertEquals("17:00:00", sent.getString("Departs"));
        assertEquals("Sen", sent.getString("Comment"));
        assertEquals("Pickup", sent.getString("Type"));
    }

    @Test
    public void openingHoursThatFailToLoadShowAnErrorAndCloseTheScreenWithoutSavingAWeek() throws Exception {
        // Registering the same route again makes it answer 500 instead of the hours from setUp.
        backend.on("GET", "/institutions/3/openinghours", 500, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickupCreateRollingActivity.class).putExtra("childId", 7);
        PickupCreateRollingActivity activity = Robolectric.buildActivity(PickupCreateRollingActivity.class, intent).setup().get();

        Backend.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        // No day rows were built, so there was nothing to save.
        assertEquals(0, activity.dayContainer.getChildCount());
        assertNull(backend.last("POST", "/users/7/schedule/weeks"));
    }
}
