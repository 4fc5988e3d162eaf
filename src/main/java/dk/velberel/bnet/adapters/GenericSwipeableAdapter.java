package dk.velberel.bnet.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.sharedmenu.ISwipeableAdapter;

/**
 * GenericAdapter whose rows can be swiped (through GenericSimpleItemTouchHelperCallback); the
 * subclass decides the directions, draws the swipe and handles it.
 */
public abstract class GenericSwipeableAdapter<T> extends GenericAdapter<T> implements ISwipeableAdapter {

    public GenericSwipeableAdapter(Context context, List<T> items) {
        super(context, items);
    }

    /**
     * Replaces the rows with a copy of the given list and redraws them all.
     */
    public void updateData(List<T> newItems) {
        // The copy means later changes to the caller's list do not reach the adapter. A null list
        // throws here.
        items = new ArrayList<>(newItems);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // This does not notify the adapter, so the rows are redrawn only after a notify call.
        items.remove(position);
    }
}
