/*
 * Drives the NemPlads self-service, offer detail and search result fragments inside a
 * BNetActivity, with the backend answering each API path from routes registered per test. setUp
 * gives every test a fresh backend and a signed-in profile before the activity starts, and
 * tearDown clears that profile. openSelfService registers the three status calls, shows the
 * self-service fragment for one child and waits until loading ends; two tests build on it. The
 * other tests attach their own fragment with arguments through switchFragment, then click views
 * and check the screen, the next fragment and the requests the backend recorded.
 */
package dk.velberel.bnet.fragments.nemplads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.nemplads.Offer;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** NemPlads self-service in BNetActivity, as the drawer and the search open it. */
@RunWith(AppTestRunner.class)
public class NemPladsTest {
    /**
     * Path prefix shared by every route and every recorded request below; each endpoint is joined
     * onto it.
     */
    private static final String API = "/NemPladsMVCAPI/api/";
    private BackendStub backend;
    private BNetActivity host;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, so routes and recorded requests from an earlier test cannot
        // answer or satisfy this one.
        backend = Backend.fresh();
        Profile profile = new Profile();
        profile.id = 3;
        // The profile is set before the activity is built, so the host starts with a user of id 3.
        Profile.setSelf(profile);
        host = Robolectric.setupActivity(BNetActivity.class);
    }

    @After
    public void tearDown() {
        // The profile is process-wide, so it is cleared to keep it from reaching the next test.
        Profile.setSelf(null);
    }

    /**
     * Registers one enrollment, one action and one proposal, all for child 7, then opens
     * self-service for that child and returns once it has loaded. The proposal's button action
     * names institution 43 with a start and an end date, which
     * acceptedProposalIsEnrolledAndConfirmed later expects in the enrollment request.
     */
    private SelfServiceFragment openSelfService() throws Exception {
        backend.on("GET", API + "daycare/getenrollments", 200,
                        "[{\"InstitutionName\":\"Solsikken\",\"InstitutionObjectid\":42,\"ChildObjectId\":7,\"StartDate\":\"2026-08-01T00:00:00\"}]")
                .on("GET", API + "daycare/getrelevantactions", 200,
                        "[{\"ActionType\":3,\"ChildObjectId\":7,\"InstitutionObjectId\":42,\"Date\":\"2026-08-01T00:00:00\",\"Title\":\"Opsig\",\"Description\":\"Opsig pladsen\"}]")
                .on("GET", API + "municipality/getmunicipalityproposes", 200,
                        "{\"Description\":\"Kommunen tilbyder Mælkebøtten\",\"ButtonAction\":{\"ActionType\":1,\"ChildObjectId\":7,\"InstitutionObjectId\":43,"
                                + "\"Date\":\"2026-09-01T00:00:00\",\"EndDate\":\"2027-09-01T00:00:00\",\"Title\":\"Accepter\"}}");
        SelfServiceFragment fragment = new SelfServiceFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("childId", 7);
        arguments.putString("childName", "Ida");
        fragment.setArguments(arguments);
        host.switchFragment(fragment);
        // Loading counts as done when its view is gone; before that, the containers the callers
        // check may still be empty.
        Backend.await(() -> fragment.selfServiceView != null && fragment.selfServiceView.loading.getVisibility() == View.GONE);
        return fragment;
    }

    @Test
    public void selfServiceShowsTheStatusFromItsThreeCalls() throws Exception {
        SelfServiceFragment fragment = openSelfService();

        assertEquals(1, fragment.selfServiceView.enrollmentsContainer.getChildCount());
        assertEquals("Ida", fragment.selfServiceView.tvChildName.getText().toString());
        // The action's title is expected at child index 1 of the actions container, not at index
        // 0.
        assertEquals("Opsig", ((TextView) fragment.selfServiceView.actionsContainer.getChildAt(1)).getText().toString());
        assertEquals("Kommunen tilbyder Mælkebøtten", fragment.selfServiceView.tvProposal.getText().toString());
        // The accept button is visible because the proposal carries a button action.
        assertEquals(View.VISIBLE, fragment.selfServiceView.btnAcceptProposal.getVisibility());
    }

    @Test
    public void acceptedProposalIsEnrolledAndConfirmed() throws Exception {
        SelfServiceFragment fragment = openSelfService();
        // Registered only after self-service has loaded, so this route answers just the request
        // that the click sends.
        backend.on("GET", API + "enrollment/enrollmentwithenddate", 200, "{\"AnswerType\":0,\"Description\":\"Ida er skrevet op\"}");

        fragment.selfServiceView.btnAcceptProposal.performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The query comes from the proposal's button action: child 7, institution 43, and its
        // start and end dates cut to yyyy-MM-dd, with soegtdate equal to the start date.
        assertEquals(API + "enrollment/enrollmentwithenddate?childobjectid=7&institutionobjectid=43&startdate=2026-09-01&enddate=2027-09-01&soegtdate=2026-09-01",
                backend.last("GET", API + "enrollment/").uri());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.nemplads_selfservice_registration_registered), shadowOf(alert).getTitle().toString());
        assertEquals("Ida er skrevet op", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void theDetailButtonsDoNothingWhenTheInstitutionCouldNotBeLoaded() throws Exception {
        // The details call fails with 500 while the offers call succeeds with an empty list, so
        // the fragment has no institution to act on.
        backend.on("GET", API + "Institution/GetInstitutionDetails", 500, "Unavailable").on("GET", API + "daycare/getoffers", 200, "[]");
        InstitutionOfferDetailFragment detail = new InstitutionOfferDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("childId", 7);
        arguments.putInt("institutionId", 1);
        arguments.putLong("startDate", 1785542400000L);
        detail.setArguments(arguments);
        host.switchFragment(detail);
        // Waits until the details request was made and the fetch flag is down, so the clicks below
        // come after the failure was handled.
        Backend.await(() -> backend.last("GET", API + "Institution/GetInstitutionDetails") != null && !detail.isFetchingInstitution);

        detail.view.findViewById(R.id.nemplads_offer_detail_create_notification).performClick();
        detail.view.findViewById(R.id.nemplads_offer_detail_street_view).performClick();
        // Neither click navigates away, and no notification is posted, when the institution is
        // missing.
        assertEquals(detail, host.getCurrentFragment());
        assertNull(backend.last("POST", API + "notification/createnotification"));
    }

    @Test
    public void searchResultGroupsTheOffersPerInstitution() throws Exception {
        // Three offers, two of them for institution 1 on different dates; only those two carry a
        // calculated distance.
        backend.on("GET", API + "daycare/getoffers", 200, "["
                + "{\"InstitutionObjectid\":1,\"InstitutionName\":\"Solsikken\",\"DistanceCalculated\":true,\"DistanceFromChildInKilometers\":1.5,\"AvailableFromDate\":\"2027-05-01T00:00:00\"},"
                + "{\"InstitutionObjectid\":2,\"InstitutionName\":\"Mælkebøtten\",\"AvailableFromDate\":\"2027-05-01T00:00:00\"},"
                + "{\"InstitutionObjectid\":1,\"InstitutionName\":\"Solsikken\",\"DistanceCalculated\":true,\"DistanceFromChildInKilometers\":1.5,\"AvailableFromDate\":\"2027-06-01T00:00:00\"}]")
                .on("GET", API + "Institution/GetInstitutionDetails", 200, "[{}]").on("POST", API + "notification/createnotification", 200, "{}");
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("childId", 7);
        arguments.putLong("startDate", 1785542400000L);
        fragment.setArguments(arguments);
        host.switchFragment(fragment);
        Backend.await(() -> fragment.mOffers != null);

        ListView list = host.findViewById(R.id.lvOffers);
        // Offers are grouped by institution id: three offers for ids 1, 2 and 1 give two rows.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Solsikken", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        // The third column shows the group size followed by the offers-count text, here 2 for
        // institution 1.
        assertEquals("2 " + host.getString(R.string.nemplads_offers_count), ((TextView) row.findViewById(R.id.tv3)).getText().toString());
        // The second row's offer has no calculated distance, so it shows the unknown-distance text
        // instead of a number.
        assertEquals(host.getString(R.string.nemplads_unknown_distance),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv2)).getText().toString());

        // Tapping the first row opens the detail fragment with that group's offers as a parcelable
        // list and with its institution id.
        list.performItemClick(row, 0, 0);
        InstitutionOfferDetailFragment detail = (InstitutionOfferDetailFragment) host.getCurrentFragment();
        List<Offer> offers = detail.getArguments().getParcelableArrayList("offers");
        assertEquals(2, offers.size());
        assertEquals(1, detail.getArguments().getInt("institutionId"));
        assertNotNull(offers.get(1));

        // The detail screen's offer rows are tapped only after the institution details have
        // arrived.
        Backend.await(() -> detail.institution != null);
        detail.view.offersContainer.getChildAt(0).performClick();
        // The confirmation names the institution and the first offer's available-from date.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" for Solsikken from 1 May 2027?"));
        detail.view.findViewById(R.id.nemplads_offer_detail_create_notification).performClick();
        // Creating the notification returns to the search result fragment.
        Backend.await(() -> host.getCurrentFragment() == fragment);
        // The list view is looked up again after returning rather than reusing the earlier
        // reference.
        list = host.findViewById(R.id.lvOffers);
        // The second row opens the detail for institution 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(2, host.getCurrentFragment().getArguments().getInt("institutionId"));
    }
}
