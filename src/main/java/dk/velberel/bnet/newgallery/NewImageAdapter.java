/*
 * ArrayAdapter for MediaItem that keeps items in its own mediaItems list. The add and addAll
 * overrides append to that list and refresh, while getCount, getItem and getView read from it. The
 * selectionMode flag goes to each GalleryImageView at bind time, and getSelectedItems collects
 * items whose isSelected is true.
 */
package dk.velberel.bnet.newgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.gallery.GalleryAdapter;
import dk.velberel.bnet.gallery.GalleryImageView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Adapter to support media item arrays as data sources for the ListView.
 */
public class NewImageAdapter extends ArrayAdapter<MediaItem> {
    final public Context mContext;
    public GalleryAdapter.GalleryListener mGalleryListener;
    /**
     * The only storage that getCount, getItem and getSelectedItems read; the base adapter's
     * storage is not used.
     */
    public ArrayList<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Read only in getView. The setter does not call notifyDataSetChanged, so rows already on
     * screen keep the old mode until they are bound again.
     */
    public boolean selectionMode = false;

    public NewImageAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.mContext = context;
    }

    public NewImageAdapter(Context context) {
        // Resource id 0 is passed because getView makes its own GalleryImageView rows.
        super(context, 0);
        this.mContext = context;
    }

    @Override
    public void add(MediaItem object) {
        mediaItems.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(MediaItem... items) {
        for (MediaItem item : items) {
            mediaItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends MediaItem> collection) {
        mediaItems.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself. Changes made through it skip notifyDataSetChanged, so the
     * list view is not told about them.
     */
    public ArrayList<MediaItem> getAllItems() {
        return mediaItems;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return mediaItems.get(position);
    }

    /**
     * Builds a new list in adapter order; with items [a selected, b, c selected] it returns [a,
     * c], and it returns an empty list when nothing is selected.
     */
    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            if (item.isSelected()) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaItem item = getItem(position);
        GalleryImageView imageView;
        if (convertView == null) {
            imageView = new GalleryImageView(mContext);
        } else {
            // The cast holds because this adapter only returns GalleryImageView rows.
            imageView = (GalleryImageView) convertView;
        }

        // Rebinding on every call makes a recycled view show the item for its new position.
        imageView.init(item, selectionMode);

        return imageView;
    }

    public void setGalleryListener(GalleryAdapter.GalleryListener listener) {
        this.mGalleryListener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }
}
