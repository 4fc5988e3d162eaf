/*
 * Base holder for the pickup list rows: each subclass fills its views from an IPickupItem in init
 * and supplies its own swipe accessors. The context is passed in but not kept here.
 */
package dk.velberel.bnet.pickup;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.pickup.models.IPickupItem;
import dk.velberel.bnet.views.IDualTouch;

public abstract class PickupRowItem extends RecyclerView.ViewHolder implements IDualTouch {



    public PickupRowItem(View itemView, Context context) {
        super(itemView);

    }

    /**
     * Subclasses cast the item to the model type they expect.
     */
    public abstract void init(IPickupItem item);

}
