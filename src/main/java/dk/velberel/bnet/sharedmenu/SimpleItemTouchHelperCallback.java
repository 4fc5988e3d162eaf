/*
 * ItemTouchHelper asks getMovementFlags for each row. History rows pass on their own isSwipeable,
 * and all other rows get START. While a history row is swiped, onChildDraw moves its main
 * container itself rather than the whole item. onSelectedChanged and clearView pass the start and
 * end of a gesture to ItemTouchHelperViewHolder rows; PlaydateView, for example, then hides its
 * backgrounds and resets its offset.
 */
package dk.velberel.bnet.sharedmenu;

import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-dismiss towards the start edge; the adapter gets the position through onItemDismiss.
 * History rows are swiped only when they allow it, and show their negative background under the
 * sliding row. Dragging is off.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Set once in the constructor; it receives each completed swipe.
     */
    public final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A cancelled PlaydateView returns false here, which gives flags of 0 and no swipe.
        boolean swipeable = !(viewHolder instanceof HistoryItemView) || ((HistoryItemView) viewHolder).isSwipeable();
        // The drag flags are 0.
        return makeMovementFlags(0, swipeable ? ItemTouchHelper.START : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition is passed on as it is, which may be RecyclerView.NO_POSITION.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder instanceof HistoryItemView) {
            HistoryItemView row = (HistoryItemView) viewHolder;
            row.getMainContainer().setTranslationX(dX);
            // The background is as wide as the swipe so far. A swipe of 120 px towards the start
            // gives dX -120: main shifts left by 120, and a 120 px background sits at the right
            // edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Math.abs(dX), row.getMainContainer().getHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            row.getNegativeBackground().setLayoutParams(params);
            row.getNegativeBackground().setVisibility(View.VISIBLE);
        } else {
            // Other rows and other action states use the default drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states notify the row. In the idle state the view holder may be null, and
        // the instanceof check then fails.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default clearing runs first, and then the row resets its own parts.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
