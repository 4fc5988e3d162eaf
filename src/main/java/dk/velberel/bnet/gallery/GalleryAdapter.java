/*
 * Groups media items by upload day into GalleryItem sections for a RecyclerView, one row per day.
 * Each added item either joins the section whose date formats the same under headerFormat or
 * starts a new section at the end. Rows are bound by GalleryItemView using the listener held when
 * the holder was created. getSelectedItems gathers the selection back from the sections.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.models.GalleryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds all items to show in the gallery.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryItemView>  {

    /**
     * Sections in the order their day was first seen; they are not sorted by date.
     */
    public ArrayList<GalleryItem> items;
    public final Context mContext;
    public GalleryListener mGalleryListener;
    public SimpleDateFormat headerFormat;
    public interface  GalleryListener {
        boolean isInSelectionMode();
        void onClick(MediaItem item, GalleryItem galleryItem);
        void onLongClick(MediaItem item, GalleryItem galleryItem);
    }

    public GalleryAdapter(Context context) {
        items = new ArrayList<>();
        mContext = context;
        // Keeps only day, month and year, so two uploads on the same calendar day, for example at
        // 09:00 and 18:00, format alike and share a section.
        headerFormat = new SimpleDateFormat("d-M-y");
    }


    private void addMediaItem(MediaItem item) {
        addMediaItemToGalleryItem(item);
        notifyDataSetChanged();
    }

    private void addMediaItemToGalleryItem(MediaItem mediaItem) {
        GalleryItem existingItem = getItem(mediaItem.uploadDate);
        if( existingItem != null ) {
            existingItem.addMediaItem(mediaItem);
        } else {
            GalleryItem newItem = new GalleryItem(mediaItem.uploadDate);
            newItem.addMediaItem(mediaItem);
            items.add(newItem);
        }
    }

    /**
     * Scans the sections in order and returns null when none shares the date's formatted day.
     */
    private GalleryItem getItem(Date date) {
        for (GalleryItem item : items) {
            if( headerFormat.format(item.getDate()).equals(headerFormat.format(date)) ) {
                return item;
            }
        }

        return null;
    }

    public void addMediaItems(MediaItem... mediaItems) {
        for (MediaItem item : mediaItems) {
            addMediaItem(item);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<MediaItem> getSelectedItems() {
        // This local list shadows the field. Selected items come out section by section, in
        // section order.
        ArrayList<MediaItem> items = new ArrayList<>();
        for (GalleryItem galleryItem : this.items ) {
            items.addAll(galleryItem.getSelectedItems());
        }
        return items;
    }

    public void setListener(GalleryListener listener) {
        mGalleryListener = listener;
    }

    @Override
    public void onBindViewHolder(GalleryItemView holder, int position) {
        holder.init(items.get(position));
    }

    @Override
    public GalleryItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        // Each holder keeps the listener passed here, so setListener must run before holders are
        // created for them to get it.
        return new GalleryItemView(view, mGalleryListener, mContext);
    }
}
