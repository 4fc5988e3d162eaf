/*
 * Robolectric tests that open the portfolio screen from the host activity's drawer against a
 * stubbed backend. Each test sets its backend routes with Backend.fresh().on(...), installs a
 * profile parsed from JSON through the static Profile.setSelf, and then starts BNetActivity.
 * tearDown clears that static profile so it does not carry into the next test. The first test
 * waits for the book rows, taps the second book and inspects the chooser intent that wraps a PDF
 * view intent. The second test navigates to the screen, recreates the activity and checks that the
 * activity comes back to RESUMED.
 */
package dk.velberel.bnet.area.genericform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.fragments.portfolio.PortfolioListFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.views.CustomIconValueView;
import stubs.backend.BackendStub;

/** The portfolio from the drawer: the only child's published books, and a tap downloading one as a PDF to view. */
@RunWith(AppTestRunner.class)
public class PortfolioListTest {
    /**
     * A profile with one child whose app configuration turns the portfolio feature on; the child's
     * id 11 is the id the book-list route ends with.
     */
    private static final String PROFILE = "{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\",\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":100},"
            + "\"AppConfigurationSettings\":{\"customer_has_portfolio\":\"true\"}}]}";

    @After
    public void tearDown() {
        // Profile.setSelf sets static state that outlives the test instance, so resetting it keeps
        // one test's profile out of the next.
        Profile.setSelf(null);
    }

    @Test
    public void theChildsBooksAreListedAndATapOpensTheDownloadedPdf() throws Exception {
        // There are two routes: the published-book list for child 11 and the file download for the
        // second book, p2. The download body is only a PDF header, which is enough for a file to
        // be written.
        BackendStub backend = Backend.fresh().on("GET", "/Portfolio/GetPublishedPortfolioBooks/11", 200,
                        "[{\"Id\":\"p1\",\"ChildId\":11,\"Title\":\"Spring\"},{\"Id\":\"p2\",\"ChildId\":11,\"Title\":\"Summer\"}]")
                .on("GET", "/Media/GetFileByIdAndType/p2/portfolio", 200, "%PDF-1.4");
        Profile.setSelf(new Gson().fromJson(PROFILE, Profile.class));
        // Storage write permission is granted in the shadow application before the activity
        // starts, because the download path writes a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);

        // Calling the navigation handler with the menu item has the same effect as tapping it in
        // the drawer. Idling the main looper then runs the queued fragment transaction.
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_portfolio));
        shadowOf(Looper.getMainLooper()).idle();
        PortfolioListFragment portfolio = (PortfolioListFragment) host.getCurrentFragment();
        RecyclerView list = portfolio.getView().findViewById(R.id.recycleview_fragment_generic_fragment);
        // The books arrive asynchronously from the stub, so awaitRows polls until the list has
        // laid out two rows.
        Backend.awaitRows(list, 2);
        // Rows follow the response order, so index 1 is the second book.
        assertEquals("Summer", ((CustomIconValueView) list.getChildAt(1)).mTvValue.getText().toString());

        // The click starts the download of book p2 and then launches the viewer through a chooser.
        list.getChildAt(1).performClick();
        // This is a one-element array because the lambda below cannot assign a local variable.
        Intent[] chooser = new Intent[1];
        Backend.await(() -> {
            // Each poll takes the next started activity and skips any that is not a chooser, until
            // a chooser shows up.
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) chooser[0] = started;
            return chooser[0] != null;
        });
        // The chooser carries the real view intent in EXTRA_INTENT. Its data is a content URI from
        // the app's file provider, named after the book title with a .pdf suffix.
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("content://dk.velberel.bnet.holbaek.provider/download/Summer.pdf", view.getData().toString());
        // This shows the file was fetched by the book's id, p2, and not by its title.
        assertEquals("/Media/GetFileByIdAndType/p2/portfolio", backend.last("GET", "/Media/").path());
    }

    @Test
    public void thePortfolioSurvivesTheActivityBeingRecreated() throws Exception {
        // An empty book list is enough, since this test checks only that the activity survives
        // recreation.
        Backend.fresh().on("GET", "/Portfolio/GetPublishedPortfolioBooks/11", 200, "[]");
        Profile.setSelf(new Gson().fromJson(PROFILE, Profile.class));
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        BNetActivity host = controller.get();
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_portfolio));
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and rebuilds it from saved state, so the restored
        // portfolio fragment has to come back up without failing.
        controller.recreate();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    }
}
