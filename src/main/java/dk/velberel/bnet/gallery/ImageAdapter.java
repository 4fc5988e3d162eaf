/*
 * Supplies the thumbnails of one gallery section to a grid. It keeps the items in its own
 * mediaItems list and overrides getCount, getItem and the add methods of ArrayAdapter to use that
 * list. Each cell is a GalleryImageView told whether the listener reports selection mode.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velberel.bnet.feed.model.MediaItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds all mediaItems to show in the gallery.
 */
public class ImageAdapter extends ArrayAdapter<MediaItem> {

    public ArrayList<MediaItem> mediaItems;
    public GalleryAdapter.GalleryListener mGalleryListener;
    public final Context mContext;

    public ImageAdapter(Context context) {
        // Resource 0 is never inflated, because getView builds GalleryImageView cells itself.
        super(context, 0);
        mediaItems = new ArrayList<>();
        mContext = context;
    }

    public ImageAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mediaItems = new ArrayList<>();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Reuses recycled cells, which assumes every convertView this grid hands back is a
        // GalleryImageView.
        GalleryImageView img = convertView == null ? new GalleryImageView(mContext) : (GalleryImageView)convertView;
        MediaItem item = getItem(pos);
        // Selection mode is read on every getView call, so invalidateViews picks up a change of
        // mode.
        img.init(item, mGalleryListener != null && mGalleryListener.isInSelectionMode());
        return img;
    }

    public void setGalleryListener(GalleryAdapter.GalleryListener galleryListener) {
        mGalleryListener = galleryListener;
    }

    @Override
    public void add(MediaItem mediaItem) {
        mediaItems.add(mediaItem);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends MediaItem> mediaItems) {
        this.mediaItems.addAll(mediaItems);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(MediaItem... newMediaItems) {
        for (MediaItem item : newMediaItems) {
            mediaItems.add(item);
        }

        notifyDataSetChanged();
    }

    @Override
    public MediaItem getItem(int pos) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount minus one.
        return mediaItems.get(pos);
    }
}
