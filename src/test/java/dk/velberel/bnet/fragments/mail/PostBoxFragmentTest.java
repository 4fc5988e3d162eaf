/*
 * Tests PostBoxFragment shown as the inbox, folder 2 under SlideType.ARCHIVE: the first page of
 * mails fills the list, a swiped mail leaves at once and is moved to folder 3 after its undo
 * delay, a row tapped after a swipe opens its own mail, and a search sends the typed term encoded.
 * openInbox stubs pages 1 and 2 of folder 2 plus the PUT that moves mails, signs in a profile,
 * shows the fragment and lays the list out so view holders exist. swipeFirstRow drives the swipe
 * path and moves() reads back the recorded moves.
 */
package dk.velberel.bnet.fragments.mail;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.gson.Gson;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.postutils.PostMessageView;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.SlideType;
import stubs.backend.BackendStub;

/** The inbox as the drawer opens it: PostBoxFragment(ARCHIVE, 2) with its adapter and swipe handling. */
@RunWith(AppTestRunner.class)
public class PostBoxFragmentTest {
    private static final String MAILS = "/mails";
    /**
     * Two mails in folder 2, listed Trip first, then Lunch.
     */
    private static final String PAGE = "[{\"MailId\":11,\"Subject\":\"Trip\",\"Body\":\"Bring boots\",\"FromName\":\"Pia\",\"TimeStamp\":\"2026-03-02T10:00:00\",\"MailFolder\":2},"
            + "{\"MailId\":12,\"Subject\":\"Lunch\",\"Body\":\"Soup\",\"FromName\":\"Ole\",\"TimeStamp\":\"2026-03-01T10:00:00\",\"MailFolder\":2}]";

    private BackendStub backend;
    private PostBoxFragment inbox;

    @Before
    public void openInbox() throws Exception {
        // Page 2 answers with an empty array, so a further page request adds nothing.
        backend = Backend.fresh().on("GET", MAILS + "?mailfolder=2&pagenumber=1&pagesize=20", 200, PAGE)
                .on("GET", MAILS + "?mailfolder=2&pagenumber=2&pagesize=20", 200, "[]").on("PUT", MAILS, 200, "{}");
        Profile.setSelf(new Gson().fromJson("{\"Id\":100,\"Children\":[]}", Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);
        host.switchFragment(inbox = PostBoxFragment.newInstance(SlideType.ARCHIVE, 2));
        // adapter is null until the fragment builds it, so it is checked before its count.
        Backend.await(() -> inbox.adapter != null && inbox.adapter.getItemCount() == 2);
        // Measure and layout create the view holders; without them
        // findViewHolderForAdapterPosition returns null.
        inbox.mRecyclerView.measure(0, 0);
        inbox.mRecyclerView.layout(0, 0, 480, 800);
    }

    @Test
    public void readsTheFirstPageIntoTheList() {
        assertEquals("Trip", ((PostMessageView) inbox.mRecyclerView.findViewHolderForAdapterPosition(0)).subject.getText().toString());
        assertEquals("Lunch", ((PostMessageView) inbox.mRecyclerView.findViewHolderForAdapterPosition(1)).subject.getText().toString());
    }

    /** Swiped to the start, a mail leaves the list at once and goes to folder 3 once the undo time is over; each only once. */
    @Test
    public void movesEachSwipedMailToDeletedOnceTheUndoTimeIsOver() throws Exception {
        swipeFirstRow();
        // Right after the swipe the list holds one mail but no PUT has gone out; the PUT for id 11
        // with destMailFolder=3 arrives later.
        assertEquals(1, inbox.adapter.getItemCount());
        assertEquals(List.of(), moves());
        Backend.await(() -> moves().size() == 1);
        assertEquals(List.of("destMailFolder=3&id=11"), moves());

        swipeFirstRow();
        // Lunch is now row 0; the wait ends when no delete is pending and a second move is
        // recorded, and the sleep gives a repeated PUT time to show up.
        Backend.await(() -> !inbox.adapter.deleteWithUndo.isDeleting() && moves().size() > 1);
        Thread.sleep(500);
        assertEquals(List.of("destMailFolder=3&id=11", "destMailFolder=3&id=12"), moves());
    }

    /** A row tapped after a swipe opens its own mail, though it was bound one position further down. */
    @Test
    public void aRowTappedAfterASwipeOpensItsOwnMail() {
        // Lunch's holder is taken before the swipe, while it is still at position 1.
        PostMessageView lunch = (PostMessageView) inbox.mRecyclerView.findViewHolderForAdapterPosition(1);
        swipeFirstRow();
        inbox.adapter.deleteWithUndo.deleteTask.cancel(true); // its undo timer would hold up the next test's tasks
        lunch.itemView.performClick();
        // currentFragment is the details fragment the click opened, and its "item" argument
        // carries the mail.
        Fragment details = ((BNetActivity) inbox.getActivity()).currentFragment;
        assertEquals("Lunch", ((PostMessage) details.getArguments().getSerializable("item")).Subject);
    }

    /** The search field's term goes out encoded as a query value. */
    @Test
    public void searchesForTheTermAsTyped() throws Exception {
        inbox.searchIcon.performClick();
        inbox.searchTextField.setText("Q&A bus trip");
        inbox.searchTextField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search request is found by its query prefix; the expected query shows "&" sent as
        // %26 and spaces as %20.
        Backend.await(() -> backend.last("GET", MAILS + "?mailfolder=2&searchwords") != null);
        assertEquals("mailfolder=2&searchwords=Q%26A%20bus%20trip&pagenumber=1&pagesize=20",
                backend.last("GET", MAILS + "?mailfolder=2&searchwords").query());
    }

    private void swipeFirstRow() {
        // Calls the callback directly with START, the direction this test uses to delete, instead
        // of simulating a drag on the list.
        new PostItemTouchHelperCallback(inbox.adapter, SlideType.ARCHIVE)
                .onSwiped(inbox.mRecyclerView.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
    }

    private List<String> moves() {
        // Each PUT's query stands for one move, in the order sent.
        return backend.requests().stream().filter(r -> r.method().equals("PUT")).map(BackendStub.Recorded::query).collect(Collectors.toList());
    }
}
