/*
 * Drives the SEPA direct-debit screen and the invoicing-basis screen inside a real BNetActivity
 * against a stubbed backend, checking both what the screens show and what they send. Each test
 * starts from a fresh stub and a signed-in profile of user 3 with one child, id 7. setUp sets that
 * profile and tearDown clears it, so the static profile does not carry over between tests.
 * Backend.await polls a condition while answers arrive. openSepa is the shared step that stubs the
 * credit-info read and waits for the form to fill. The lifecycle tests also use it as a second
 * screen to navigate away to.
 */
package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.klax.InvoiceAttendanceTimeAdapter;
import stubs.backend.BackendStub;

/** SEPA direct debit and the basis for invoicing, opened in BNetActivity as the drawer opens them. */
@RunWith(AppTestRunner.class)
public class PaymentTest {
    /**
     * Holds the routes added with on() and the requests read back with last(); last returns null
     * when no matching request was recorded.
     */
    private BackendStub backend;
    private BNetActivity host;

    @Before
    public void setUp() throws Exception {
        // A fresh stub per test keeps the routes and recorded requests of earlier tests out of
        // these assertions.
        backend = Backend.fresh();
        Profile profile = new Profile();
        profile.id = 3;
        profile.childList = new ArrayList<>(Collections.singletonList(child(7, "Ida")));
        // The request paths checked below carry user id 3 and child id 7 from this profile, so it
        // must be set before the activity starts.
        Profile.setSelf(profile);
        host = Robolectric.setupActivity(BNetActivity.class);
    }

    @After
    public void tearDown() {
        // Profile.setSelf holds static state; without clearing it, one test's profile would reach
        // the next test.
        Profile.setSelf(null);
    }

    private SepaFragment openSepa() throws Exception {
        // The stored consent is false, so the true posted in the success test can only come from
        // the click, not from the loaded data.
        backend.on("GET", "/users/3/DebtorCreditInfo", 200,
                "{\"UserFullName\":\"Mette Hansen\",\"BankName\":\"Sparkasse\",\"BankIdentificationNumber\":\"COBADEFFXXX\",\"AllowAutoWithdrawal\":false}");
        SepaFragment fragment = SepaFragment.newInstance();
        host.switchFragment(fragment);
        // Waiting until the holder field has text ensures the GET answer was applied before a test
        // types an IBAN or clicks the switch.
        Backend.await(() -> fragment.etAccountHolder != null && fragment.etAccountHolder.getText().length() > 0);
        return fragment;
    }

    @Test
    public void sepaConsentWithAWrongIbanIsRefused() throws Exception {
        SepaFragment fragment = openSepa();
        // Same digits as the accepted IBAN below except the last one, so that digit alone
        // separates refusal from acceptance.
        fragment.etIBAN.setText("DE89 3704 0044 0532 0130 01");

        fragment.acceptSwitch.performClick();

        // A refused IBAN shows the toast and leaves the switch unchecked. It also sends nothing,
        // so last() returns null because no POST reached the stub.
        assertEquals(host.getString(R.string.more_sepa_alert_iban_not_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.acceptSwitch.isChecked());
        assertNull(backend.last("POST", "/users/3/DebtorCreditInfo"));
    }

    @Test
    public void sepaConsentWithARightIbanIsPosted() throws Exception {
        SepaFragment fragment = openSepa();
        backend.on("POST", "/users/3/DebtorCreditInfo", 200, "");
        // The IBAN is sent exactly as typed, spaces included, as the BankAccountNumber assertion
        // shows.
        fragment.etIBAN.setText("DE89 3704 0044 0532 0130 00");

        fragment.acceptSwitch.performClick();
        Backend.await(() -> backend.last("POST", "/users/3/DebtorCreditInfo") != null);

        // The posted body combines the typed IBAN with the holder name loaded by the GET, so the
        // screen sends loaded and edited values together.
        JSONObject sent = new JSONObject(backend.last("POST", "/users/3/DebtorCreditInfo").bodyText());
        assertTrue(sent.getBoolean("AllowAutoWithdrawal"));
        assertEquals("DE89 3704 0044 0532 0130 00", sent.getString("BankAccountNumber"));
        assertEquals("Mette Hansen", sent.getString("UserFullName"));
    }

    @Test
    public void invoicingShowsLastMonthsRowsAndTheOvertimeTotal() throws Exception {
        // Two rows are stubbed. One is a check-in day with 1.5 overtime hours, and the other is an
        // illness day with no check-in or check-out times.
        backend.on("GET", "/users/7/nemtjekind/GetCheckInTimes", 200, "{\"TotalOvertimeHours\":1.5,\"Product\":\"Fuldtid\",\"CheckInTimes\":["
                + "{\"Date\":\"2026-11-02T00:00:00\",\"CheckIn\":\"2026-11-02T08:00:00\",\"CheckOut\":\"2026-11-02T17:30:00\",\"AbsenceType\":\"None\",\"OvertimeHours\":1.5},"
                + "{\"Date\":\"2026-11-03T00:00:00\",\"AbsenceType\":\"Illness\",\"OvertimeHours\":0}]}");
        BasisForInvoicingFragment fragment = BasisForInvoicingFragment.newInstance();
        host.switchFragment(fragment);
        // mOverviewItem is set once an answer has been applied; the lifecycle test relies on it
        // staying null otherwise.
        Backend.await(() -> fragment.mOverviewItem != null);

        // The expected range is the whole previous calendar month. Setting day 1 right after
        // stepping back avoids rolling over from a long month. For example, run on the 31st, the
        // range starts on day 1 of the month before, and getActualMaximum then gives its last day,
        // from 28 to 31.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        month.set(Calendar.DAY_OF_MONTH, 1);
        String first = new SimpleDateFormat("yyyy-MM-dd").format(month.getTime());
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        String last = new SimpleDateFormat("yyyy-MM-dd").format(month.getTime());
        // institutionId=20 comes from child(), and weekends are expected to be included in the
        // request.
        assertEquals("/users/7/nemtjekind/GetCheckInTimes?institutionId=20&startDate=" + first + "&endDate=" + last + "&includeWeekend=true",
                backend.last("GET", "/users/7/nemtjekind/").uri());

        RecyclerView.Adapter<InvoiceAttendanceTimeAdapter.TimeHolder> rows = fragment.recycleAdapter;
        assertEquals(2, rows.getItemCount());
        // A row with times shows check-in and check-out as HH:mm joined by " - ". A row without
        // times shows its absence type instead.
        assertEquals("08:00 - 17:30", row(fragment, 0).value.getText().toString());
        assertEquals("Illness", row(fragment, 1).value.getText().toString());
        // A positive total of 1.5 is shown with a leading "+" and the hours unit, and in red.
        assertEquals("+1.5 " + host.getString(R.string.timemanagement_hours), fragment.totalOverTimeSum.getText().toString());
        assertEquals(Color.RED, fragment.totalOverTimeSum.getCurrentTextColor());
        assertEquals("Fuldtid", fragment.productNameView.getText().toString());
    }

    @Test
    public void invoicingShowsTheErrorAndTheScreenWhenTheFetchFails() throws Exception {
        // The 500 answer makes the fetch fail. Even so, the screen must drop its progress text and
        // show its content.
        backend.on("GET", "/users/7/nemtjekind/GetCheckInTimes", 500, "");
        BasisForInvoicingFragment fragment = BasisForInvoicingFragment.newInstance();
        host.switchFragment(fragment);
        Backend.await(() -> host.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.GONE, fragment.progressText.getVisibility());
        assertEquals(View.VISIBLE, fragment.mainScrollView.getVisibility());
    }

    @Test
    public void invoicingLeftBeforeItsDataArrivesIgnoresTheLateAnswer() throws Exception {
        // Opening SEPA first puts a screen on the back stack for onBackPressed to return to.
        openSepa();
        backend.on("GET", "/users/7/nemtjekind/GetCheckInTimes", 200, "{\"TotalOvertimeHours\":0,\"CheckInTimes\":[]}");
        BasisForInvoicingFragment fragment = BasisForInvoicingFragment.newInstance();
        host.switchFragment(fragment);
        host.getSupportFragmentManager().executePendingTransactions(); // the screen opens and sends its request
        host.onBackPressed(); // back to SEPA, which cancels no request
        Backend.await(() -> backend.last("GET", "/users/7/nemtjekind/") != null);
        // A condition cannot be awaited here because the detached screen changes nothing visible.
        // Instead, the 500 ms sleep gives the stub's answer time to be queued before idling.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle(); // the answer reaches the closed screen

        assertFalse(fragment.isAdded());
        // mOverviewItem stays null, which shows the late answer was not applied to the detached
        // fragment.
        assertNull(fragment.mOverviewItem);
    }

    @Test
    public void invoicingReturnedToFromTheBackStackLoadsTheChildItsPagerShows() throws Exception {
        // A second child, id 8, gives the pager two pages. add works only because setUp copied the
        // singleton list into an ArrayList.
        Profile.getInstance().childList.add(child(8, "Bo"));
        String empty = "{\"TotalOvertimeHours\":0,\"CheckInTimes\":[]}";
        backend.on("GET", "/users/7/nemtjekind/GetCheckInTimes", 200, empty).on("GET", "/users/8/nemtjekind/GetCheckInTimes", 200, empty);
        BasisForInvoicingFragment fragment = BasisForInvoicingFragment.newInstance();
        host.switchFragment(fragment);
        Backend.await(() -> fragment.mOverviewItem != null);
        // Paging to the second child triggers that child's fetch.
        fragment.pager.setCurrentItem(1);
        Backend.await(() -> backend.last("GET", "/users/8/nemtjekind/") != null);
        openSepa();

        // Clearing the stub's records means any request seen below was sent after returning from
        // SEPA.
        backend.clear();
        host.onBackPressed();
        // Waits for either child's fetch, so loading the wrong child fails on the assertions below
        // instead of timing out.
        Backend.await(() -> backend.last("GET", "/users/7/nemtjekind/") != null || backend.last("GET", "/users/8/nemtjekind/") != null);

        assertEquals(1, fragment.pager.getCurrentItem());
        assertNotNull(backend.last("GET", "/users/8/nemtjekind/"));
        assertNull(backend.last("GET", "/users/7/nemtjekind/"));
    }

    /** A checked-in child at institution 20 with time management. */
    private static Child child(int id, String name) {
        Child child = new Child();
        child.id = id;
        child.InstitutionId = 20;
        child.name = name;
        child.state = "CheckedIn";
        child.institution = new dk.velberel.bnet.models.profile.Institution();
        // The time-management feature key is set to "true". The singleton map is copied into a
        // HashMap, so it can still be changed afterwards.
        child.appConfigurationSettings = new HashMap<>(Collections.singletonMap(ConfigUtils.CustomerFeatureType.TIME_MANAGEMENT.getConfigKey(), "true"));
        return child;
    }

    private static InvoiceAttendanceTimeAdapter.TimeHolder row(BasisForInvoicingFragment fragment, int position) {
        // Creates and binds a fresh holder instead of reading the list's child views, so row text
        // is read without laying the list out; view type 0 is passed.
        InvoiceAttendanceTimeAdapter.TimeHolder holder = fragment.recycleAdapter.createViewHolder(fragment.mRecyclerView, 0);
        fragment.recycleAdapter.bindViewHolder(holder, position);
        return holder;
    }
}
