/*
 * Connects swipe gestures on mail rows to an IPostTouchHelperAdapter. getMovementFlags allows
 * start-ward swipes only in SlideType.NONE and both directions otherwise. onSwiped sends start
 * swipes to onItemDelete and end swipes to onItemArchive. onChildDraw moves the row's main
 * container itself and stretches the background for the swipe direction. onSelectedChanged and
 * clearView notify the holder when a gesture begins and ends.
 */
package dk.velberel.bnet.postutils;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.IDualTouch;

public class PostItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public final IPostTouchHelperAdapter mAdapter;
    public final SlideType mSlideType;

    public PostItemTouchHelperCallback(IPostTouchHelperAdapter adapter, SlideType slideType) {
        mAdapter = adapter;
        mSlideType = slideType;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press dragging is switched on, but getMovementFlags allows no drag directions and
        // onMove returns false, so rows never reorder.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        IDualTouch dualTouch = (IDualTouch) viewHolder;
        final int dragFlags = 0;
        // Example: a swipeable row in NONE mode gets START only. In any other mode it gets START
        // or END. A row that is not swipeable gets 0 and cannot move.
        final int swipeFlags = dualTouch.isSwipeable() ? mSlideType == SlideType.NONE ? ItemTouchHelper.START : ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // 16 and 32 are the values of ItemTouchHelper.START and END. A start swipe queues a delete
        // and an end swipe archives.
        if (swipeDir == 16) {
            mAdapter.onItemDelete(viewHolder.getAdapterPosition());
        } else if (swipeDir == 32) {
            mAdapter.onItemArchive(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only active gestures notify the holder. Their end is reported through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Every holder this callback sees must implement IDualTouch, or the cast throws.
        IDualTouch dualTouch = (IDualTouch) viewHolder;
        // The default drawing in super is skipped, so the container's translation is set here
        // directly.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            dualTouch.getMainContainer().setTranslationX(dX);
            // The background grows with the swipe distance and is as tall as the row. For example,
            // dX = -120 gives a 120-pixel negative background pinned to the right edge. Each
            // getter also hides the opposite background.
            if (dX > 0) {
                dualTouch.getPositiveBackground().setLayoutParams(new RelativeLayout.LayoutParams((int) Math.abs(dX), dualTouch.getMainContainer().getHeight()));
            } else {
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int) Math.abs(dX), dualTouch.getMainContainer().getHeight());
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dualTouch.getNegativeBackground().setLayoutParams(lParams);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
