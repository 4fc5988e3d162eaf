package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.models.ListItem;

/**
 * Base holder for history rows. Subclasses bind an item in init and expose the containers that
 * swipe handling moves and fades.
 */
public abstract class HistoryItemView extends RecyclerView.ViewHolder implements
        ItemTouchHelperViewHolder {

    /**
     * The context is not kept here; subclasses store it themselves.
     */
    public HistoryItemView(View itemView, Context context) {
        super(itemView);
    }

    public abstract void init(ListItem item);

    /**
     * Tells swipe handling whether this row may be swiped.
     */
    public abstract boolean isSwipeable();

    /**
     * Should indicate an action taking place in negative actions. eg. Sick Leave or Delete
     * @return Returns the RelativeLayout that should fade in and out on discrete swipes.
     */
    public abstract RelativeLayout getNegativeBackground();

    /**
     * The foreground layout that is translated during a swipe.
     */
    public abstract RelativeLayout getMainContainer();
}
