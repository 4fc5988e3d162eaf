/*
 * Defines the common base for calendar list row holders. Each subclass fills its views from a
 * calendar item in init and reports through isSwipeable whether the touch helper may swipe it.
 */
package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;

public abstract class BaseItemView extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    public BaseItemView(View itemView, Context ctx) {
        super(itemView);
    }

    public abstract void init(BaseCalendarItem item);

    public abstract boolean isSwipeable();
}
