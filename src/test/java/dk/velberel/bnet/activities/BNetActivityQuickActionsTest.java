/*
 * Checks BNetActivity's quick action buttons with Robolectric. start resets the stub backend,
 * installs a one-child profile whose AppConfigurationSettings hold the given JSON fields, and runs
 * the activity through setup. The first test taps each button on a fresh activity and records
 * which activity was started, or which fragment took fragmentHolder when nothing was started. The
 * second test checks which button ids are still in the view tree for a given set of features.
 * tearDown resets the static config, cache and profile that start and the tests change.
 */
package dk.velberel.bnet.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.fragments.DailyMessageFragment;
import dk.velberel.bnet.fragments.IllnessFragment;
import dk.velberel.bnet.fragments.VacationFragment;
import dk.velberel.bnet.fragments.mail.PostComposerFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.PickupSingleDayCreateActivity;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.AppCacheUtils;

/** The quick actions menu of BNetActivity: what each button opens, and which buttons the features remove. */
@RunWith(AppTestRunner.class)
public class BNetActivityQuickActionsTest {
    /**
     * settings is pasted inside the child's AppConfigurationSettings object, so an empty string
     * gives a child with no feature flags.
     */
    private BNetActivity start(String settings) throws Exception {
        Backend.fresh();
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"State\":\"CheckedIn\","
                + "\"Institution\":{},\"AppConfigurationSettings\":{" + settings + "}}]}", Profile.class));
        return Robolectric.buildActivity(BNetActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // These are process-wide statics; without the reset one test's contract hours or cached
        // profile would leak into the next.
        Config.hasContractHours = false;
        AppCacheUtils.self = null;
        Profile.setSelf(null);
    }

    @Test
    public void eachButtonOpensItsScreenOrTheCachedList() throws Exception {
        // Turns on the three features that add the daily message, pickup and vacation buttons.
        String all = "\"customer_has_checkin_message\":\"true\",\"customer_has_checkin_out\":\"true\",\"customer_has_vacation\":\"true\"";
        // button, whether its cache holds entries, what opens
        Object[][] rows = {{R.id.bnet_header_fab_calendar, false, CalendarHubActivity.class},
                {R.id.bnet_header_fab_composemail, false, PostComposerFragment.class}, {R.id.bnet_header_fab_pickup, false, PickupSingleDayCreateActivity.class},
                {R.id.bnet_header_fab_dailymessage, false, DailyMessageActivity.class}, {R.id.bnet_header_fab_dailymessage, true, DailyMessageFragment.class},
                {R.id.bnet_header_fab_sickness, false, IllnessActivity.class}, {R.id.bnet_header_fab_sickness, true, IllnessFragment.class},
                {R.id.bnet_header_fab_vacation, false, VacationActivity.class}, {R.id.bnet_header_fab_vacation, true, VacationFragment.class}};
        // Both lists collect "<button entry name> <class name>" strings, so one assertEquals at
        // the end reports every mismatch at once.
        List<String> expected = new ArrayList<>(), opened = new ArrayList<>();
        for (Object[] row : rows) {
            // A fresh activity per row keeps the fragment or activity opened by one tap from
            // affecting the next.
            BNetActivity activity = start(all);
            AppCacheUtils cache = AppCacheUtils.getInstance(activity);
            // One flag sets all three caches; with entries the daily message, sickness and
            // vacation buttons open their list fragments, and without them they start their create
            // activities.
            cache.setFutureDailyMessages((boolean) row[1]); cache.setIllnessAbsense((boolean) row[1]); cache.setVacationAbsense((boolean) row[1]);
            // Empties the queue of started activities so the poll after the click sees only what
            // the click started.
            while (shadowOf(activity).getNextStartedActivity() != null) { } // the location permission request at start
            activity.findViewById((int) row[0]).performClick();
            // Runs the work the click posted to the main thread, such as a fragment transaction,
            // before checking what opened.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            expected.add(activity.getResources().getResourceEntryName((int) row[0]) + " " + ((Class<?>) row[2]).getName());
            // With no activity started, the screen opened is the fragment now in fragmentHolder,
            // for example DailyMessageFragment for the daily message button when its cache has
            // entries.
            opened.add(activity.getResources().getResourceEntryName((int) row[0]) + " " + (started != null ? started.getComponent().getClassName()
                    : activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder).getClass().getName()));
        }
        assertEquals(expected, opened);
    }

    @Test
    public void buttonsShowOnlyForTheFeaturesSomeChildHasAndPickupNotWithContractHours() throws Exception {
        // With no feature settings only these three remain; the daily message, pickup and vacation
        // buttons are gone.
        List<Integer> base = List.of(R.id.bnet_header_fab_calendar, R.id.bnet_header_fab_composemail, R.id.bnet_header_fab_sickness);
        assertEquals(base, present(start("")));
        Config.hasContractHours = true;
        // Contract hours remove pickup even though customer_has_checkin_out is on, so the same
        // three remain.
        assertEquals(base, present(start("\"customer_has_checkin_out\":\"true\"")));
    }

    private static List<Integer> present(BNetActivity activity) {
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[] {R.id.bnet_header_fab_calendar, R.id.bnet_header_fab_composemail, R.id.bnet_header_fab_dailymessage,
                R.id.bnet_header_fab_pickup, R.id.bnet_header_fab_sickness, R.id.bnet_header_fab_vacation}) {
            // A null lookup means the button was removed from the view tree, not merely hidden.
            if (activity.findViewById(id) != null) shown.add(id);
        }
        return shown;
    }
}
