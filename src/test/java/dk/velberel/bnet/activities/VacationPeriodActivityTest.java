/*
 * Tests the vacation period screen's save. period builds a period for child 7, period 4, with one
 * institution of id 3 and one day per argument, where each argument is that day's InstitutionId
 * and -1 marks a day off. open starts VacationPeriodActivity with the period as the "item" extra,
 * and attend taps a day's attending radio button. The tests then accept and check either the PUT
 * body or the refusal toast.
 */
package dk.velberel.bnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

import dk.velberel.bnet.R;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodCreateItemView;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodDayModel;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodInstitutionModel;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

@RunWith(AppTestRunner.class)
public class VacationPeriodActivityTest {

    /**
     * Days begin at a fixed instant and step by 86400000 ms, one day each, so days stay in
     * argument order.
     */
    private static VacationPeriod period(int... institutionIds) {
        VacationPeriod period = new VacationPeriod();
        period.ChildId = 7;
        period.VacationPeriodId = 4;
        period.Institutions = new ArrayList<>();
        VacationPeriodInstitutionModel institution = new VacationPeriodInstitutionModel();
        institution.InstitutionId = 3;
        institution.InstitutionName = "Solsikken";
        period.Institutions.add(institution);
        period.Days = new ArrayList<>();
        for (int i = 0; i < institutionIds.length; i++) {
            VacationPeriodDayModel day = new VacationPeriodDayModel();
            day.InstitutionId = institutionIds[i];
            day.date = new Date(1900000000000L + i * 86400000L);
            period.Days.add(day);
        }
        return period;
    }

    private static VacationPeriodActivity open(VacationPeriod period) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VacationPeriodActivity.class).putExtra("item", period);
        return Robolectric.buildActivity(VacationPeriodActivity.class, intent).setup().get();
    }

    /**
     * container holds one row per day in period order, so day is an index into Days.
     */
    private static void attend(VacationPeriodActivity activity, int day) {
        ((RadioButton) activity.container.getChildAt(day).findViewById(R.id.vacation_period_item_attending)).performClick();
    }

    @Test
    public void savesEachDayWithTheChosenInstitutionOrAsOff() throws Exception {
        BackendStub backend = Backend.fresh().on("PUT", "/users/7/vacationperiods/4", 200, "");
        // Day 0 attends institution 3 and days 1 and 2 are off; attending day 2 should then save
        // it with 3.
        VacationPeriodActivity activity = open(period(3, -1, -1));
        attend(activity, 2);
        activity.findViewById(R.id.menu_topbar_accept).performClick();
        Backend.await(activity::isFinishing);

        // The PUT body is a JSON array with one object per day, in order, here 3, -1, 3.
        JSONArray days = new JSONArray(backend.last("PUT", "/users/7/vacationperiods/4").bodyText());
        assertEquals(3, days.length());
        assertEquals(3, days.getJSONObject(0).getInt("InstitutionId"));
        assertEquals(-1, days.getJSONObject(1).getInt("InstitutionId"));
        assertEquals(3, days.getJSONObject(2).getInt("InstitutionId"));
    }

    @Test
    public void attendingNeedsAnInstitution() throws Exception {
        BackendStub backend = Backend.fresh();
        // No day carries an institution, so day 0 is set to attending without one.
        VacationPeriodActivity activity = open(period(-1, -1));
        attend(activity, 0);
        activity.findViewById(R.id.menu_topbar_accept).performClick();

        assertEquals(activity.getString(R.string.no_institution_selected), ShadowToast.getTextOfLatestToast());
        // The check fails before any request goes out, and the screen stays open.
        assertTrue(backend.requests().isEmpty());
        assertFalse(activity.isFinishing());
    }
}
