package dk.velberel.bnet.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that only keeps its row view, for adapters whose rows are custom views.
 */
public class GenericViewHolder extends RecyclerView.ViewHolder {

    public View mainView;

    public GenericViewHolder(View itemView) {
        super(itemView);
        // mainView is always the same object as itemView.
        mainView = itemView;
    }
}
