package dk.velberel.bnet.sharedmenu;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that decides the swipe directions of its rows, draws them while swiped and handles the
 * swipe (see GenericSimpleItemTouchHelperCallback).
 */
public interface ISwipeableAdapter {
    void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int position, int direction);

    /**
     * Same contract as ItemTouchHelper.Callback.getMovementFlags: returning 0 makes the row
     * unswipeable.
     */
    int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    /**
     * Called when the gesture ends, to undo what onChildDraw changed.
     */
    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
