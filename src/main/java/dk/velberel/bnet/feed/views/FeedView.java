package dk.velberel.bnet.feed.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.feed.model.FeedItem;

/**
 * Holder of one feed row; each feed type binds its item in init.
 */
public abstract class FeedView extends RecyclerView.ViewHolder {

    public FeedView(View itemView) {
        super(itemView);
    }

    /**
     * Called on bind with this row's item; subclasses cast fi to their own feed type.
     */
    public abstract void init(FeedItem fi);
}
