/*
 * Drives drag and swipe gestures on a RecyclerView of ScheduleWeekItem rows. Moves and swipes are
 * passed to the adapter as positions. Swipe drawing slides the row's main container and widens a
 * background strip behind it. Long-press dragging is off, so drags have to be started through the
 * ItemTouchHelper by other code. When a gesture ends, the row's translation and background width
 * are reset.
 */
package dk.velberel.bnet.pickup.models;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PickupRollingTouchHelperCallback extends ItemTouchHelper.Callback {

    public final PickupRollingHelperAdapter mAdapter;

    public PickupRollingTouchHelperCallback(final PickupRollingHelperAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        ((ScheduleWeekItem) viewHolder).resetView();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Every row allows vertical drags and horizontal swipes in both directions.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        //Disabled the long press drag
        return false;
    }

    /**
     * During a swipe the default drawing is skipped and the row is drawn by hand. The background
     * is as wide as the swipe distance and as tall as the main container, pinned left when swiping
     * right and right when swiping left; e.g. dX of -120 gives a 120-pixel strip aligned right.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            ScheduleWeekItem item = (ScheduleWeekItem) viewHolder;
            item.getMainContainer().setTranslationX(dX);

            if (dX > 0) {
                item.getBackground().setLayoutParams(new RelativeLayout.LayoutParams((int) Math.abs(dX), item.getMainContainer().getHeight()));
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Math.abs(dX), item.getMainContainer().getHeight());
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                item.getBackground().setLayoutParams(layoutParams);
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        }
    }

    /**
     * Returns true whatever the adapter's onItemMove reports, so ItemTouchHelper always treats the
     * move as done.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Notify the adapter of the move
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    /**
     * Only the position is reported; the adapter's onItemDismiss decides what happens to the data
     * and the row.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the adapter of the dismissal
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
