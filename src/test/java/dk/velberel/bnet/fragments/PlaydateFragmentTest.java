/*
 * Loads two playdates for child 11 from BNetActivity's drawer and checks the two list gestures.
 * Archiving invitation 4, where child 11 is an invitee with answer Id 8, starts CommentActivity.
 * Passing its result back with code 1 and a comment must PUT an Attending answer and reload the
 * list. Deleting playdate 5, hosted by child 11, must POST it with Canceled true.
 */
package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.CommentActivity;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** The playdate list: a swiped invitation is answered with the parent's comment; the host's own is cancelled. */
@RunWith(AppTestRunner.class)
public class PlaydateFragmentTest {
    /**
     * Times, an empty invitee list and the host parent, shared by both playdates.
     */
    private static final String TIMES = "\"DateFrom\":\"2027-05-01T14:00:00\",\"DateTo\":\"2027-05-01T16:00:00\",\"Invitees\":[],\"HostParentId\":{\"Id\":2,\"Name\":\"Eva\"},";

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void aSwipedInvitationIsAnsweredAndTheHostsOwnIsCancelled() throws Exception {
        // Playdate 4 is hosted by Bo (21) and holds answer 8 for child 11; playdate 5 is hosted by
        // child 11.
        BackendStub backend = Backend.fresh().on("GET", "/users/11/playdate", 200, "["
                + "{\"Id\":4,\"HostChildId\":{\"Id\":21,\"Name\":\"Bo\"}," + TIMES + "\"Answers\":[{\"Id\":8,\"InviteeId\":11}]},"
                + "{\"Id\":5,\"HostChildId\":{\"Id\":11,\"Name\":\"Ida\"}," + TIMES + "\"Answers\":[]}]")
                .on("PUT", "/users/11/playdate/4/answer", 200, "{}")
                .on("POST", "/users/11/playdate", 200, "");
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida Lund\",\"State\":\"CheckedIn\","
                + "\"Institution\":{},\"AppConfigurationSettings\":{\"customer_has_playdate\":\"true\"}}]}", Profile.class));
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_playdate));
        shadowOf(Looper.getMainLooper()).idle();
        PlaydateFragment playdates = (PlaydateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        Backend.await(() -> playdates.adapter.getItemCount() == 2);

        // No list order is assumed: the entry with Id 4 is picked whichever index it has.
        playdates.onItemArchive(playdates.list.get(playdates.list.get(0).getId() == 4 ? 0 : 1), 0);
        Intent comment = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        // Calls onActivityResult directly with request code 231 and result code 1, the code
        // CommentActivity returns on accept. The Intent copies the launched one and adds the
        // comment.
        playdates.onActivityResult(231, 1, new Intent(comment).putExtra("comment", "We come"));
        Backend.await(() -> backend.last("PUT", "/users/11/playdate/4/answer") != null);
        String answer = backend.last("PUT", "/users/11/playdate/4/answer").bodyText();
        // The answer names answer Id 8, Attending and the comment.
        assertTrue(answer, answer.contains("\"Id\":8") && answer.contains("\"Answer\":\"Attending\"") && answer.contains("\"Comment\":\"We come\""));
        // the list is loaded again once the answer is taken
        Backend.await(() -> backend.requests().stream().filter(r -> r.method().equals("GET")
                && r.path().equals("/users/11/playdate")).count() == 2 && playdates.adapter.getItemCount() == 2);

        // Picks playdate 5, the one child 11 hosts; deleting it cancels it through a POST to the
        // list path.
        playdates.onItemDelete(playdates.list.get(playdates.list.get(0).getId() == 5 ? 0 : 1), 0);
        Backend.await(() -> backend.last("POST", "/users/11/playdate") != null);
        assertTrue(backend.last("POST", "/users/11/playdate").bodyText().contains("\"Canceled\":true"));
    }
}
