/*
 * Robolectric tests for the vaccination documentation screen reached from the drawer. With two
 * children the drawer first shows a child picker. Tapping a child swaps in that child's form list,
 * and tapping a form opens a GenericFormFragment whose GET and POST URLs are built from child id,
 * institution id and form id. With one child, the form list is the screen reached directly. The
 * other tests cover recreating the activity on that list and a blank list response that shows the
 * empty view.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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
import dk.velberel.bnet.fragments.vaccinationdocumentation.VaccinationDocumentationFormListFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.reuseable.ChildPickerListFragment;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.views.CustomIconValueView;

/** Vaccination documentation from the drawer: pick a child, see its forms, open one. */
@RunWith(AppTestRunner.class)
public class VaccinationDocumentationListTest {
    /**
     * This is the shared tail of each child's JSON: checked in at institution 100, with the
     * vaccination feature on. It closes the child object, so callers write the id and names in
     * front of it.
     */
    private static final String CHILD = "\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":100},\"AppConfigurationSettings\":{\"customer_has_vaccination_documentation\":\"true\"}}";

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void thePickedChildsFormsAreListedAndATapOpensItsForm() throws Exception {
        // The routes are keyed by child 12 and institution 100. v2 is the second form, and its
        // body is submittable with no fields.
        Backend.fresh().on("GET", "/Vaccination/VaccinationList/12/100", 200, "[{\"Id\":\"v1\",\"DisplayName\":\"MFR\",\"StatusIconKey\":\"\"},"
                        + "{\"Id\":\"v2\",\"DisplayName\":\"Difteri\",\"StatusIconKey\":\"\"}]")
                .on("GET", "/Vaccination/Form/12/100/v2", 200, "{\"IsSubmittable\":true,\"AdditionalMultiPartSections\":[],\"Fields\":[]}");
        // Two children make the picker appear; the second child, id 12, is the one the routes
        // serve.
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\",\"DisplayName\":\"Ida\"," + CHILD
                + ",{\"Id\":12,\"Name\":\"Bo\",\"DisplayName\":\"Bo\"," + CHILD + "]}", Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);

        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_vaccination_documentation));
        shadowOf(Looper.getMainLooper()).idle();
        // awaitRows returns the picker list once two rows exist; row 1 is the second child.
        Backend.awaitRows(((ChildPickerListFragment) host.getCurrentFragment()).mRecycleView, 2).getChildAt(1).performClick();
        // The picker replaces itself asynchronously, so the test waits for the fragment type and
        // then idles so the new list's view and request are posted.
        Backend.await(() -> host.getCurrentFragment() instanceof VaccinationDocumentationFormListFragment);
        shadowOf(Looper.getMainLooper()).idle();
        // The form list loads on its own, so its rows need a second wait.
        RecyclerView list = Backend.awaitRows(host.getCurrentFragment().getView().findViewById(R.id.recycleview_fragment_generic_fragment), 2);

        // Rows keep the response order, so index 1 shows the second form's DisplayName.
        assertEquals("Difteri", ((CustomIconValueView) list.getChildAt(1)).mTvValue.getText().toString());
        list.getChildAt(1).performClick();
        Backend.await(() -> host.getCurrentFragment() instanceof GenericFormFragment);
        GenericFormFragment form = (GenericFormFragment) host.getCurrentFragment();
        // getUrl ends in child, institution and form id. postUrl drops the form id and targets the
        // multipart endpoint for the same child and institution.
        assertEquals("https://api.daycare.example/Vaccination/Form/12/100/v2", form.getUrl);
        assertEquals("https://api.daycare.example/Vaccination/MultiPartForm/12/100", form.postUrl);
        // The form body arrives after the fragment is shown, so the test polls until the top bar
        // exists with its accept button visible instead of asserting at once.
        Backend.await(() -> form.mTopbar != null && form.mTopbar.accept.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theFormListSurvivesTheActivityBeingRecreated() throws Exception {
        Backend.fresh().on("GET", "/Vaccination/VaccinationList/12/100", 200, "[]");
        // A single child, so the drawer leads straight to the form list without a picker.
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":12,\"Name\":\"Bo\",\"DisplayName\":\"Bo\"," + CHILD + "]}", Profile.class));
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        BNetActivity host = controller.get();
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_vaccination_documentation));
        // This test waits for the fragment type, which with one child is the form list itself.
        Backend.await(() -> host.getCurrentFragment() instanceof VaccinationDocumentationFormListFragment);
        shadowOf(Looper.getMainLooper()).idle();

        // Recreation rebuilds the activity with the form list as its saved fragment, and it must
        // reach RESUMED again.
        controller.recreate();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    }

    @Test
    public void anOnlyChildWhoseFormListComesBackEmptySeesTheEmptyList() throws Exception {
        // The body is empty, not "[]", and the list fragment must still settle into its empty
        // state.
        Backend.fresh().on("GET", "/Vaccination/VaccinationList/11/100", 200, "");
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\",\"DisplayName\":\"Ida\"," + CHILD + "]}", Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);

        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_vaccination_documentation));
        shadowOf(Looper.getMainLooper()).idle();
        VaccinationDocumentationFormListFragment forms = (VaccinationDocumentationFormListFragment) host.getCurrentFragment();
        // The empty view turning visible is the only visible sign that the blank response was
        // handled.
        Backend.await(() -> forms.emptyListView.getVisibility() == View.VISIBLE);
    }
}
