/*
 * Robolectric tests that drive contract signing through BNetActivity against a stubbed Backend.
 * The profile has one child, 11, at institution 100, and those ids form the stubbed request paths.
 * open selects the drawer item, taps the only child and waits for the contract list fragment. The
 * tests check the list rows and the form they open, survival of activity recreation, and the empty
 * view for an empty response body.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningChildListFragment;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningFormListFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.views.CustomIconValueView;

/** Contract signing from the drawer: a child, then that child's contracts under their state, then a contract's form. */
@RunWith(AppTestRunner.class)
public class ContractSigningTest {
    /**
     * Child 11 and institution 100 are the ids that appear in every stubbed path below.
     */
    private static final String PROFILE = "{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\",\"State\":\"CheckedIn\","
            + "\"Institution\":{\"InstitutionId\":100}}]}";

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void aChildsContractsAreListedUnderTheirStateAndOpenTheirForm() throws Exception {
        // MetaData is a JSON string nested inside JSON, hence the escaped quotes; both contracts
        // are Pending, so they share one state header.
        String pending = "\"StatusIconKey\":\"icon_contract_documentation_pending\",\"MetaData\":\"{\\\"State\\\":\\\"Pending\\\"}\"";
        Backend.fresh().on("GET", "/Contract/ContractList/11/100", 200,
                        "[{\"Id\":\"c1\",\"DisplayName\":\"Pladskontrakt\"," + pending + "},{\"Id\":\"c2\",\"DisplayName\":\"Frokostordning\"," + pending + "}]")
                .on("GET", "/Contract/Form/11/100/c2", 200, "{\"IsSubmittable\":false,\"AdditionalMultiPartSections\":[],\"Fields\":[]}");
        Profile.setSelf(new Gson().fromJson(PROFILE, Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);

        // Three rows are awaited: the Pending header followed by the two contracts.
        RecyclerView list = Backend.awaitRows(open(host).getView().findViewById(R.id.recycleview_fragment_generic_fragment), 3);

        assertEquals(host.getString(R.string.generic_form_contract_list_state_pending),
                ((TextView) list.getChildAt(0).findViewById(R.id.custom_row_header_txt_title)).getText().toString());
        assertEquals("Pladskontrakt", ((CustomIconValueView) list.getChildAt(1)).mTvValue.getText().toString());
        // Row 2 is the second contract, c2, so the form opened must point at the c2 path.
        list.getChildAt(2).performClick();
        Backend.await(() -> host.getCurrentFragment() instanceof GenericFormFragment);
        assertEquals("https://api.daycare.example/Contract/Form/11/100/c2", ((GenericFormFragment) host.getCurrentFragment()).getUrl);
    }

    @Test
    public void theContractListSurvivesTheActivityBeingRecreated() throws Exception {
        Backend.fresh().on("GET", "/Contract/ContractList/11/100", 200, "[]");
        Profile.setSelf(new Gson().fromJson(PROFILE, Profile.class));
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        open(controller.get());

        // Recreates the activity with the contract list on screen; the test passes only if the new
        // activity reaches RESUMED.
        controller.recreate();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    }

    @Test
    public void aChildWhoseContractListComesBackEmptySeesTheEmptyList() throws Exception {
        // The body is empty rather than "[]", and the list must still end up showing its empty
        // view.
        Backend.fresh().on("GET", "/Contract/ContractList/11/100", 200, "");
        Profile.setSelf(new Gson().fromJson(PROFILE, Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);

        ContractSigningFormListFragment contracts = open(host);
        Backend.await(() -> contracts.emptyListView.getVisibility() == View.VISIBLE);
    }

    /** Opens contract signing from the drawer and taps the only child, as a parent does. */
    private static ContractSigningFormListFragment open(BNetActivity host) throws Exception {
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_contract_signing));
        // Runs pending main-thread work so the child list fragment is current before it is cast.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the child list has a row, then taps the first row.
        Backend.awaitRows(((ContractSigningChildListFragment) host.getCurrentFragment()).mRecycleView, 1).getChildAt(0).performClick();
        Backend.await(() -> host.getCurrentFragment() instanceof ContractSigningFormListFragment);
        // Settles the list fragment's pending work before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (ContractSigningFormListFragment) host.getCurrentFragment();
    }
}
