/*
 * Robolectric test that opens the contact book from the drawer and checks which children it lists
 * and what a tap does. The profile has three children; only Ida (11) and Bo (12) carry the
 * customer_has_messenger setting, and the stub answers with latest messages for all three, Eva's
 * included, in the order 12, 11, 13. The expected rows follow the profile's order and names, with
 * each child's message matched by ObjectId, and leave Eva out even though the server sent her
 * message. Tapping Bo's row must open the messages fragment and fetch the thread for child 12 at
 * institution 100.
 */
package dk.velberel.bnet.contactbook.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** The contact book from the drawer: the children with the messenger, each with the server's latest message, a tap opening its thread. */
@RunWith(AppTestRunner.class)
public class ContactBookChildListFragmentTest {

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void childrenShowTheirLatestMessageAndATapOpensTheThread() throws Exception {
        BackendStub backend = Backend.fresh().on("GET", "/ContactBook/GetLatestMessagesForProxyChildren", 200,
                        "[{\"ObjectId\":12,\"Name\":\"x\",\"HasUnreadMessage\":false,\"LastMessage\":\"See you\"},"
                                + "{\"ObjectId\":11,\"Name\":\"y\",\"HasUnreadMessage\":true,\"LastMessage\":\"Hello\"},"
                                + "{\"ObjectId\":13,\"Name\":\"z\",\"HasUnreadMessage\":false,\"LastMessage\":\"Hidden\"}]")
                .on("GET", "/ContactBook/GetContactBookByChildId", 200, "{\"Posts\":[],\"ViewsOfLatestComment\":[]}");
        // Shared tail for the children with the messenger setting; it also closes the child
        // object, which is why the two uses are not followed by a brace. Eva's entry is written
        // out without it.
        String messenger = "\"InstitutionId\":100,\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":100},\"AppConfigurationSettings\":{\"customer_has_messenger\":\"true\"}}";
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"DisplayName\":\"Ida\"," + messenger + ",{\"Id\":12,\"DisplayName\":\"Bo\"," + messenger
                + ",{\"Id\":13,\"DisplayName\":\"Eva\",\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":100}}]}", Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);

        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_contact_book));
        shadowOf(Looper.getMainLooper()).idle();
        ContactBookChildListFragment children = (ContactBookChildListFragment) host.getCurrentFragment();
        // The list is measured and laid out by hand on each poll, so its rows become child views
        // that getChildCount and getChildAt can see.
        Backend.await(() -> {
            children.mRecyclerView.measure(0, 0);
            children.mRecyclerView.layout(0, 0, 1000, 2000);
            return children.mRecyclerView.getChildCount() == 2;
        });
        // Holds name and message teaser for each of the two rows, in row order.
        String[] shown = new String[4];
        for (int i = 0; i < 2; i++) {
            // The names shown are the profile's DisplayName values, not the Name values the server
            // sent.
            shown[2 * i] = ((TextView) children.mRecyclerView.getChildAt(i).findViewById(R.id.contactbook_child_name)).getText().toString();
            shown[2 * i + 1] = ((TextView) children.mRecyclerView.getChildAt(i).findViewById(R.id.contactbook_message_teaser)).getText().toString();
        }
        assertEquals("[Ida, Hello, Bo, See you]", Arrays.toString(shown));

        // Row 1 is Bo, child 12.
        children.mRecyclerView.getChildAt(1).performClick();
        Backend.await(() -> host.getCurrentFragment() instanceof ContactBookMessagesFragment);
        Backend.await(() -> backend.last("GET", "/ContactBook/GetContactBookByChildId") != null);
        // The thread request carries Bo's institution, 100, and his Id.
        assertEquals("institutionId=100&childId=12", backend.last("GET", "/ContactBook/GetContactBookByChildId").query());
    }
}
