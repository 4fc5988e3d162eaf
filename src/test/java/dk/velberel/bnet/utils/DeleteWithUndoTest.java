/*
 * The test class is itself the callback for DeleteWithUndo: it owns the rows list, hands it out as
 * the dataset and records what DeleteWithUndo asks to delete or put back. DeleteWithUndo takes
 * rows out of the list at once and deletes them in one batch after a delay. Its undo view, added
 * to the container, puts the rows back instead.
 */
package dk.velberel.bnet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A list adapter as the history, pickup and post box lists use it: rows go at once, are deleted later. */
@RunWith(AppTestRunner.class)
public class DeleteWithUndoTest implements DeleteWithUndo.IDeleteWithUndo {
    /**
     * Starts as a, b, c for each test; DeleteWithUndo removes rows through getDataset() and
     * addUndoItems adds them back.
     */
    private final List<Object> rows = new ArrayList<>(Arrays.asList("a", "b", "c"));
    /**
     * Null until the delayed batch arrives, so the undo test can tell that no delete happened.
     */
    private List<Object> deleted;
    private List<Object> putBack;
    private RelativeLayout container;
    private DeleteWithUndo deleteWithUndo;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new RelativeLayout(activity);
        // The undo view goes into this container, where the undo test finds it.
        deleteWithUndo = new DeleteWithUndo(activity, this, container);
    }

    @Test
    public void deletesTheRemovedRowsTogetherAfterTheDelay() throws Exception {
        long start = System.currentTimeMillis();
        deleteWithUndo.addItemToRemoveList(0);
        // Removing index 0 twice takes "a" and then "b", which has moved up to index 0, leaving
        // "c".
        deleteWithUndo.addItemToRemoveList(0);
        assertEquals(Arrays.asList("c"), rows);
        Backend.await(() -> deleted != null);
        assertEquals(Arrays.asList("a", "b"), deleted);
        // Both rows arrive in one batch, no sooner than 5 s after the first removal.
        assertTrue(System.currentTimeMillis() - start >= 5000);
    }

    @Test
    public void undoPutsTheRowsBackAndDeletesNothing() throws Exception {
        // Index 1 is "b"; the next line clicks the second child of the undo view in the container,
        // which is the undo control.
        deleteWithUndo.addItemToRemoveList(1);
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("b"), putBack);
        // Waiting for the delete task to finish shows that the delay ran out without calling
        // executeDeleteQueue.
        Backend.await(() -> deleteWithUndo.deleteTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(deleted);
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        // A new adapter on each call; only its item count is backed by data.
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return rows.size(); }
        };
    }

    @Override
    public List<?> getDataset() {
        return rows;
    }

    @Override
    public void itemsRemovedNotYetDeleted() {
    }

    @Override
    public void addUndoItems(List<Object> itemsToAddBack) {
        putBack = new ArrayList<>(itemsToAddBack);
        // Rows put back are added at the end of the list, not at their old positions.
        rows.addAll(itemsToAddBack);
    }

    @Override
    public void executeDeleteQueue(List<Object> itemsToDelete) {
        deleted = new ArrayList<>(itemsToDelete);
    }
}
