/*
 * Follows the pick-up quick action from the home screen to the single-day screen and checks the
 * override it posts. The profile is parsed from JSON with Gson, with one child, 11, at institution
 * 3. The test clicks the home screen's pick-up button and opens the activity it started. On that
 * screen it chooses a Wednesday and a comment, then accepts. It then checks the POST body against
 * the Wednesday closing time and checks the override handed back in the result intent.
 */
package dk.velberel.bnet.pickup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.requests.GsonRequest;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** The pick-up quick action: a single day's pick-up, posted as an override of the plan. */
@RunWith(AppTestRunner.class)
public class PickupSingleDayCreateActivityTest {
    @After
    public void tearDown() {
        // The signed-in profile is static, so it is cleared for the tests that follow.
        Profile.setSelf(null);
    }

    @Test
    public void theQuickActionPostsAnOverrideForTheChosenDay() throws Exception {
        BackendStub backend = Backend.fresh().on("GET", "/institutions/3/openinghours", 200, "{\"WednesdayClose\":\"15:00:00\"}")
                .on("GET", "/users/11/schedule/pickuppersons/3", 200, "{\"Proxies\":[{\"Id\":21,\"Name\":\"Mor Lund\"}],\"Busses\":[]}")
                .on("POST", "/users/11/schedule/overrides", 200, "{\"Id\":9}");
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"InstitutionId\":3,\"State\":\"CheckedIn\","
                + "\"Institution\":{},\"AppConfigurationSettings\":{\"customer_has_checkin_out\":\"true\"}}]}", Profile.class));
        BNetActivity home = Robolectric.buildActivity(BNetActivity.class).setup().get();
        // Each call takes one started activity off the queue; emptying it first means the intent
        // read after the click is the one the click started.
        while (shadowOf(home).getNextStartedActivity() != null) { } // the location permission request at start
        home.findViewById(R.id.bnet_header_fab_pickup).performClick();
        // Runs the click's work on the main looper, so the started intent is queued before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home).getNextStartedActivity();

        PickupSingleDayCreateActivity activity = Robolectric.buildActivity(PickupSingleDayCreateActivity.class, intent).setup().get();
        // The opening hours must be in before a day is chosen, since the leave time is taken from
        // them.
        Backend.await(() -> activity.openingHours != null);
        Calendar wednesday = Calendar.getInstance();
        // Lands 4 to 10 days ahead, always on a Wednesday: DAY_OF_WEEK runs from Sunday as 1 to
        // Saturday as 7, and WEDNESDAY is 4, so a Friday (6) adds 7+4-6 = 5 days, and a Wednesday
        // adds 7.
        wednesday.add(Calendar.DAY_OF_YEAR, 7 + Calendar.WEDNESDAY - wednesday.get(Calendar.DAY_OF_WEEK));
        // Calls the date callback directly with Calendar's 0-based month, as a date picker dialog
        // would report it.
        activity.datePicker.datePicker.onDateSet(null, wednesday.get(Calendar.YEAR), wednesday.get(Calendar.MONTH), wednesday.get(Calendar.DAY_OF_MONTH));
        activity.dayRow.comment.setText("Farmor henter");
        activity.findViewById(R.id.menu_topbar_accept).performClick();
        Backend.await(activity::isFinishing);

        JSONObject sent = new JSONObject(backend.last("POST", "/users/11/schedule/overrides").bodyText());
        assertEquals("Farmor henter", sent.getString("Comment"));
        // 3 rather than Calendar's 4 for Wednesday: the app counts days from Sunday as 0.
        assertEquals(3, sent.getInt("DayOfTheWeek"));
        // The expected leave is the chosen Wednesday at the route's WednesdayClose of
        // 15:00:00.000.
        wednesday.set(Calendar.HOUR_OF_DAY, 15);
        wednesday.set(Calendar.MINUTE, 0);
        wednesday.set(Calendar.SECOND, 0);
        wednesday.set(Calendar.MILLISECOND, 0);
        // Serialized with the app's own Gson, whose JSON string of a Date carries quotes, hence
        // the quotes added around the sent value.
        assertEquals(GsonRequest.getGson().toJson(wednesday.getTime()), "\"" + sent.getString("Leave") + "\"");
        // The screen hands back the override as the POST answered it, with Id 9.
        assertEquals(9, ((dk.velberel.bnet.pickup.dataobjects.PickupOverride) shadowOf(activity).getResultIntent().getSerializableExtra("overrideDay")).Id);
    }
}
