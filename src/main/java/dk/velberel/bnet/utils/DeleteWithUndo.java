/*
 * Removes items from a RecyclerView list at once but delays their real deletion for five seconds,
 * showing an undo bar at the bottom of the given layout. Each removal moves the item into a
 * pending list and restarts the timer, so the whole batch is handed to the host's
 * executeDeleteQueue five seconds after the last removal. Undo cancels the timer, gives the
 * pending items back through addUndoItems, hides the bar and notifies the UndoFinishListener. The
 * deleting flag is true from the first removal until the batch is deleted or undone.
 */
package dk.velberel.bnet.utils;


import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteWithUndo implements android.view.View.OnClickListener {
    public final Context mContext;
    public final IDeleteWithUndo iDeleteWithUndo;
    public final RelativeLayout mRelativeLayout;
    public UndoView undoView;
    /**
     * Items removed from the dataset but not yet deleted; null means nothing is pending.
     */
    public ArrayList<Object> itemsToDelete;
    public AsyncTask<Void, Void, Void> deleteTask;
    public boolean deleting = false;
    public UndoFinishListener listener;

    public DeleteWithUndo(Context mContext, IDeleteWithUndo iDeleteWithUndo, RelativeLayout mRelativeLayout) {
        this.mContext = mContext;
        this.iDeleteWithUndo = iDeleteWithUndo;
        this.mRelativeLayout = mRelativeLayout;
    }

    private void setUndoVisibility( boolean isDeleting ) {
        // The bar is created and added to the layout only once, full width, aligned to the bottom
        // with a 10dp margin; after that it is only shown or hidden.
        if( undoView == null ) {
            undoView = new UndoView(mContext);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            relativeParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            relativeParams.setMargins( 0, 0, 0, Converter.dpToPx( mContext, 10 ));

            undoView.setLayoutParams( relativeParams );
            mRelativeLayout.addView( undoView );
            undoView.init( this );
        }

        if( isDeleting ) {
            // The message is formatted with the number of pending items, so it grows with each
            // removal in a batch.
            undoView.setText(String.format(mContext.getString(R.string.delete_with_undo_listener_items_deleating), itemsToDelete.size()));
            undoView.setVisibility(View.VISIBLE);
        } else {
            undoView.setVisibility(View.GONE);
        }
    }

    /**
     * itemId is a position in the host's dataset, not a stable id.
     */
    public void addItemToRemoveList( int itemId )  {
        deleting = true;

        if( itemsToDelete == null ) {
            itemsToDelete = new ArrayList<>();
        }

        // The item is read before it is removed, and the adapter is told about the same position,
        // so the dataset and the adapter must share positions.
        itemsToDelete.add( iDeleteWithUndo.getDataset().get( itemId ));
        iDeleteWithUndo.getDataset().remove(itemId);
        iDeleteWithUndo.getAdapter().notifyItemRemoved(itemId);
        iDeleteWithUndo.itemsRemovedNotYetDeleted();

        setUndoVisibility( true );

        // Cancelling the earlier timer restarts the five seconds: a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so only the newest task runs executeQueue.
        if( deleteTask != null ) {
            deleteTask.cancel(true);
        }

        // Give the user a few seconds to undo before the queued items are really deleted
        deleteTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // cancel(true) interrupts this sleep; the exception is swallowed because the
                    // cancelled task's onPostExecute will not run anyway.
                    Thread.sleep( 5000 );
                } catch( InterruptedException e ) {
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                executeQueue();
            }
        };
        deleteTask.execute();
    }

    /**
     * Hands the whole batch to the host on the main thread; the list itself is emptied only by
     * resetItemsToDelete or undoClicked.
     */
    public void executeQueue() {
        iDeleteWithUndo.executeDeleteQueue(itemsToDelete);
        deleting = false;
        setUndoVisibility( false );
    }

    public boolean isDeleting() {
        return deleting;
    }

    @Override
    public void onClick(View view) {
        undoClicked();
    }

    public void resetItemsToDelete() {
        itemsToDelete = null;
    }

    public void setListener( UndoFinishListener listener ) {
        this.listener = listener;
    }

    /**
     * Also called by clicks on the undo bar through onClick.
     */
    public void undoClicked() {
        if( deleteTask != null ) {
            deleteTask.cancel(true);
        }

        // Nulling the list makes the next removal start a new batch instead of adding to the one
        // just restored.
        if( itemsToDelete != null ) {
            iDeleteWithUndo.addUndoItems(itemsToDelete);
            itemsToDelete = null;
        }

        setUndoVisibility( false );

        if( listener != null ) {
            listener.finished();
        }

        deleting = false;
        new StringBuilder("deleting: ").append( deleting ).toString();
    }

    public interface UndoFinishListener {
        void finished();
    }

    /**
     * Host contract: getDataset must be the list that getAdapter displays, because positions are
     * shared between the two.
     */
    public interface IDeleteWithUndo {
        RecyclerView.Adapter<?> getAdapter();
        List<?> getDataset();
        void itemsRemovedNotYetDeleted();
        void addUndoItems(List<Object> itemsToAddBack);
        void executeDeleteQueue(List<Object> itemsToDelete);
    }
}
