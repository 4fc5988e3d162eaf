/*
 * Connects an ItemTouchHelper to an ISwipeableAdapter. Swiping is on, and long-press dragging and
 * moves are off. The adapter decides the movement flags, handles finished swipes and resets its
 * state when a touch ends. Drawing during a leftward swipe is handed to the adapter, and all other
 * drawing uses the default translation.
 */
package dk.velberel.bnet.sharedmenu;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GenericSimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * this mAdapter knows what happens on swipe and moved actions
     */
    public final ISwipeableAdapter mAdapter;

    public GenericSimpleItemTouchHelperCallback(ISwipeableAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // dX is negative when the row moves left. In swipe state, dX -120 goes to the adapter,
        // while +120, or any value during a drag, draws the default way.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            mAdapter.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolderStart, @NonNull RecyclerView.ViewHolder viewHolderEnd) {
        // Returning false means a move is never accepted, which matches the disabled long-press
        // drag.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Passes the holder's adapter position at the moment of the swipe, together with the swipe
        // direction, such as ItemTouchHelper.LEFT.
        mAdapter.onItemSwiped(viewHolder, viewHolder.getAdapterPosition(), i);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return mAdapter.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The default clearView runs first and resets the view's translation, and then the adapter
        // clears its own state.
        super.clearView(recyclerView, viewHolder);
        mAdapter.onItemClear(viewHolder);
    }
}
