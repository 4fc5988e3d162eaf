package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the holiday period list, a week header or a day, bound to its item by init.
 */
public abstract class CareRequirementsAbstract extends RecyclerView.ViewHolder {

    /**
     * The context is taken for subclass constructors but not kept here.
     */
    public CareRequirementsAbstract(View itemView, Context context) {
        super(itemView);
    }

    /**
     * Called on every bind, and the holder may be a reused one.
     */
    public abstract void init(ICareRequirementsItem item);
}
