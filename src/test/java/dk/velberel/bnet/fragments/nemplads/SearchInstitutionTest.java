/*
 * Tests the place search reached from self-service. The self-service, offers and institutions
 * routes are registered up front, and the self-service screen is opened from the drawer for the
 * profile's one child. The test then taps the search button, picks a date and taps search on the
 * search screen, in that order, idling the main looper after each step so the next fragment or
 * dialog exists. The institution list is checked against the request query and its adapter, and a
 * tap on an institution opens its offer detail with the institution id and the chosen date as
 * arguments.
 */
package dk.velberel.bnet.fragments.nemplads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** The place search from self-service: a start date, then the institutions the server finds for it. */
@RunWith(AppTestRunner.class)
public class SearchInstitutionTest {
    private static final String API = "/NemPladsMVCAPI/api/";

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void aSearchFromTheChosenDateListsTheRelevantInstitutionsAndATapOpensOnesOffers() throws Exception {
        // Next year, so 1 March of it lies in the future whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The three self-service calls answer empty so self-service finishes loading; the empty
        // offers answer serves the offer detail opened at the end.
        BackendStub backend = Backend.fresh().on("GET", API + "daycare/getenrollments", 200, "[]").on("GET", API + "daycare/getrelevantactions", 200, "[]")
                .on("GET", API + "municipality/getmunicipalityproposes", 200, "{}").on("GET", API + "daycare/getoffers", 200, "[]")
                .on("GET", API + "institution/getrelevantinstitutions", 200,
                        "[{\"Name\":\"Solsikken\",\"ObjectId\":42},{\"Name\":\"Mælkebøtten\",\"ObjectId\":43}]");
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"ChildrenNemPlads\":[{\"Id\":7,\"Name\":\"Ida Lund\"}]}", Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_nemplads_self_service));
        SelfServiceFragment selfService = (SelfServiceFragment) host.getCurrentFragment();
        // The search button is tapped only after self-service has finished loading.
        Backend.await(() -> selfService.selfServiceView != null && selfService.selfServiceView.loading.getVisibility() == View.GONE);

        host.findViewById(R.id.nemplads_selfservice_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) host.getCurrentFragment();
        search.searchView.btnSelectDate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, Calendar.MARCH, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        search.searchView.btnSearch.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SelectInstitutionFragment select = (SelectInstitutionFragment) host.getCurrentFragment();
        Backend.await(() -> select.loadingView.getVisibility() == View.GONE);
        // The search query carries child id 7 from the profile and the picked date as yyyy-MM-dd.
        assertEquals("childobjectid=7&startdate=" + year + "-03-01", backend.last("GET", API + "institution/").query());
        assertEquals(2, select.institutionsListView.getAdapter().getCount());
        // The adapter holds institution names in server order, so index 1 is the second one.
        assertEquals("Mælkebøtten", select.institutionsListView.getAdapter().getItem(1));
        select.institutionsListView.performItemClick(null, 1, 1);
        InstitutionOfferDetailFragment offers = (InstitutionOfferDetailFragment) host.getCurrentFragment();
        assertEquals(43, offers.getArguments().getInt("institutionId"));
        // The startDate argument is in milliseconds; formatted in the default time zone, it gives
        // back the picked day.
        assertEquals(year + "-03-01", new SimpleDateFormat("yyyy-MM-dd").format(new Date(offers.getArguments().getLong("startDate"))));
    }
}
