/*
 * Drives CommentActivity in Robolectric with a PlaydateInvitation in the "playdate" extra, then
 * checks what it hands back. Each test builds a fresh activity with start(), clicks the
 * MenuTopbar's accept or cancel button, and reads the result through the ShadowActivity. Accept
 * must return result code 1, the typed text under "comment" and the same invitation under
 * "playdate", then finish. Cancel must return RESULT_CANCELED and no result Intent, even when text
 * was typed.
 */
package dk.velberel.bnet.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.sharedmenu.CommentActivity;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The comment screen as PlaydateFragment starts it for a swiped invitation (extra "playdate"). */
@RunWith(AppTestRunner.class)
public class CommentActivityTest {

    /**
     * Each call builds a new activity holding invitation Id 4, so the accept test can recognise
     * that invitation when it comes back in the result Intent.
     */
    private CommentActivity start() {
        PlaydateInvitation invitation = new PlaydateInvitation();
        invitation.Id = 4;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("playdate", invitation);
        // setup() takes the activity through create, start and resume, so the topbar and the
        // comment field exist before the test uses them.
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    @Test
    public void acceptReturnsTheTypedCommentWithTheInvitation() {
        CommentActivity activity = start();
        MenuTopbar topbar = activity.findViewById(R.id.activity_comment_topbar);
        assertEquals(activity.getString(R.string.comment_activity_comment), topbar.header.getText().toString());
        activity.comment.setText("Sorry, we are away");
        topbar.accept.performClick();

        ShadowActivity shadow = shadowOf(activity);
        // Accept reports code 1, not RESULT_OK (-1); PlaydateFragmentTest passes the same code 1
        // to onActivityResult.
        assertEquals(1, shadow.getResultCode());
        assertEquals("Sorry, we are away", shadow.getResultIntent().getStringExtra("comment"));
        // The invitation is compared by Id after it is read back as a Serializable extra.
        assertEquals(4, ((PlaydateInvitation) shadow.getResultIntent().getSerializableExtra("playdate")).Id);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelReturnsNoComment() {
        CommentActivity activity = start();
        activity.comment.setText("unsent");
        ((MenuTopbar) activity.findViewById(R.id.activity_comment_topbar)).cancel.performClick();
        // The typed "unsent" text is dropped: a cancel gives no Intent to carry it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
