/*
 * Robolectric tests that start BNetActivity against a stubbed Backend and a Profile parsed from
 * JSON, then check the navigation drawer. start stubs the NemPlads endpoints and turns a
 * space-separated feature list into AppConfigurationSettings for child 11. tearDown resets the
 * static Config flag and the Profile so later tests do not inherit them. The tests cover which
 * screen each item opens, which items follow the children's features, and the drawer for a profile
 * without children.
 */
package dk.velberel.bnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningChildListFragment;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fragments.*;
import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment;
import dk.velberel.bnet.fragments.accessmanagement.UserAccessManagementFragment;
import dk.velberel.bnet.fragments.indexcard.DynamicIndexCardFragment;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.fragments.nemplads.NotificationsFragment;
import dk.velberel.bnet.fragments.nemplads.SelfServiceFragment;
import dk.velberel.bnet.fragments.nemplads.TextFragment;
import dk.velberel.bnet.fragments.pickup.PickupFragmentWithPeriods;
import dk.velberel.bnet.fragments.portfolio.PortfolioListFragment;
import dk.velberel.bnet.fragments.vaccinationdocumentation.VaccinationDocumentationFormListFragment;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.reuseable.ChildPickerListFragment;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;

/** The drawer of BNetActivity: which screen each item opens, and which items Config.itemIds hides. */
@RunWith(AppTestRunner.class)
public class BNetActivityDrawerTest {
    /**
     * Space-separated setting keys; start turns each one on as "true" for child 11.
     */
    private static final String FEATURES = "customer_has_gallery customer_has_playdate customer_has_vacation customer_has_checkin_message "
            + "customer_has_checkin_out customer_has_time_management customer_has_child_contact customer_has_messenger "
            + "customer_has_indexcard customer_has_permission customer_has_portfolio customer_has_voucher customer_has_vaccination_documentation";

    /** Child 11 has the features given; child 12 has only the gallery, so the gallery asks which child. */
    private BNetActivity start(String features) throws Exception {
        // The NemPlads screens request these paths, so stubbing them gives those screens answers
        // when opened.
        String nemPlads = "/NemPladsMVCAPI/api/";
        Backend.fresh().on("GET", nemPlads + "notification/getnotifications", 200, "[]").on("GET", nemPlads + "misc/gettext", 200, "{\"Html\":\"<p>Tekst</p>\"}")
                .on("GET", nemPlads + "daycare/getenrollments", 200, "[]").on("GET", nemPlads + "daycare/getrelevantactions", 200, "[]")
                .on("GET", nemPlads + "municipality/getmunicipalityproposes", 200, "{}");
        // Turns "a b" into "a":"true","b":"true" by joining with the separator, then adding the
        // leading quote and the trailing value.
        String settings = "\"" + String.join("\":\"true\",\"", features.split(" ")) + "\":\"true\"";
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":["
                + "{\"Id\":11,\"Name\":\"Ida Lund\",\"State\":\"CheckedIn\",\"Institution\":{},\"AppConfigurationSettings\":{" + settings + "}},"
                + "{\"Id\":12,\"Name\":\"Bo Lund\",\"State\":\"CheckedIn\",\"Institution\":{},\"AppConfigurationSettings\":{\"customer_has_gallery\":\"true\"}}],"
                + "\"ChildrenNemPlads\":[{\"Id\":7,\"Name\":\"Ida Lund\"}]}", Profile.class));
        // setup() drives the activity through create, start and resume, so the drawer menu is
        // built on return.
        return Robolectric.buildActivity(BNetActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The first test sets this static flag, so it is reset here to keep other tests at the
        // default.
        Config.role_has_nemplads_availability_notification = false;
        Profile.setSelf(null);
    }

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        // A LinkedHashMap opens the items in the order listed; map equality at the end does not
        // depend on order.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_bulletin, BulletinFragment.class); screens.put(R.id.nav_relaylogs, RelaylogFragment.class);
        screens.put(R.id.nav_gallery, ChildPickerListFragment.class); screens.put(R.id.nav_dailymessages, DailyMessageFragment.class);
        screens.put(R.id.nav_pickup, PickupFragmentWithPeriods.class); screens.put(R.id.nav_playdate, PlaydateFragment.class);
        screens.put(R.id.nav_illness, IllnessFragment.class); screens.put(R.id.nav_address_list, ContactFragment.class);
        screens.put(R.id.nav_vacation, VacationFragment.class); screens.put(R.id.nav_holiday_periods, HolidayPeriodFragment.class);
        screens.put(R.id.nav_vacation_periods, VacationPeriodFragment.class); screens.put(R.id.nav_contact_book, ContactBookChildListFragment.class);
        screens.put(R.id.nav_indexcard, DynamicIndexCardFragment.class); screens.put(R.id.nav_questionnaire, QuestionaireFragment.class);
        screens.put(R.id.nav_child_report, ChildReportFragment.class); screens.put(R.id.nav_basis_invoice, BasisForInvoicingFragment.class);
        screens.put(R.id.nav_child_access_management, ChildAccessFragment.class);
        screens.put(R.id.nav_user_access_role_management, UserAccessManagementFragment.class); screens.put(R.id.nav_sepa, SepaFragment.class);
        // The four mail items all open PostBoxFragment, so the class check cannot tell them apart;
        // the title check below covers the archive item.
        screens.put(R.id.nav_inbox, PostBoxFragment.class); screens.put(R.id.nav_archive, PostBoxFragment.class);
        screens.put(R.id.nav_sendt, PostBoxFragment.class); screens.put(R.id.nav_deleted, PostBoxFragment.class);
        screens.put(R.id.nav_voucher, VoucherListFragment.class); screens.put(R.id.nav_contact_info, GenericFormFragment.class);
        screens.put(R.id.nav_vaccination_documentation, VaccinationDocumentationFormListFragment.class);
        screens.put(R.id.nav_contract_signing, ContractSigningChildListFragment.class); screens.put(R.id.nav_portfolio, PortfolioListFragment.class);
        screens.put(R.id.nav_nemplads_notification, NotificationsFragment.class);
        screens.put(R.id.nav_nemplads_self_service, SelfServiceFragment.class); screens.put(R.id.nav_nemplads_rules, TextFragment.class);
        screens.put(R.id.nav_nemplads_contact, TextFragment.class); screens.put(R.id.nav_nemplads_guide, TextFragment.class);
        screens.put(R.id.nav_feed, FeedFragment.class);
        // Set before start so the drawer is built with it; the NemPlads notification item is among
        // those asserted visible.
        Config.role_has_nemplads_availability_notification = true;
        BNetActivity activity = start(FEATURES);
        Menu menu = activity.navigationView.getMenu();
        Map<Integer, Class<?>> opened = new LinkedHashMap<>();
        for (int id : screens.keySet()) {
            // The failure message starts with the title of the item that is hidden.
            assertTrue(menu.findItem(id).getTitle() + " hidden", menu.findItem(id).isVisible());
            activity.onNavigationItemSelected(menu.findItem(id));
            // Runs pending main-thread work so the fragment transaction has finished before
            // fragmentHolder is read.
            shadowOf(Looper.getMainLooper()).idle();
            opened.put(id, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder).getClass());
        }
        assertEquals(screens, opened);
        assertEquals(activity.getString(R.string.drawer_nav_mail_group_item_archive), menu.findItem(R.id.nav_archive).getTitle().toString());

        // The calendar hub starts an activity instead of showing a fragment, so the next started
        // intent is checked.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_calendar_hub));
        assertEquals(CalendarHubActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsShowOnlyForTheFeaturesSomeChildHas() throws Exception {
        // Child 12 still has the gallery feature, which is why the gallery item is expected among
        // the shown items.
        Menu menu = start("customer_has_playdate customer_has_portfolio").navigationView.getMenu();
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[] {R.id.nav_feed, R.id.nav_bulletin, R.id.nav_gallery, R.id.nav_playdate, R.id.nav_portfolio,
                R.id.nav_vacation, R.id.nav_voucher, R.id.nav_contact_book, R.id.nav_pickup, R.id.nav_sepa}) {
            if (menu.findItem(id).isVisible()) shown.add(id);
        }
        // Feed, bulletin and SEPA show without these features; vacation, voucher, contact book and
        // pickup stay hidden because no child has them.
        assertEquals(List.of(R.id.nav_feed, R.id.nav_bulletin, R.id.nav_gallery, R.id.nav_playdate, R.id.nav_portfolio, R.id.nav_sepa), shown);
    }

    @Test
    public void withoutChildrenOnlyFeedMailAndLogoutShow() throws Exception {
        // No endpoints are stubbed for this profile.
        Backend.fresh();
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[]}", Profile.class));
        Menu menu = Robolectric.buildActivity(BNetActivity.class).setup().get().navigationView.getMenu();
        List<Integer> shown = new ArrayList<>();
        // Collects the visible top-level items in menu order, so the expected list also fixes
        // their order.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) shown.add(menu.getItem(i).getItemId());
        }
        assertEquals(List.of(R.id.nav_feed, R.id.nav_mail_all, R.id.nav_logout), shown);
    }
}
