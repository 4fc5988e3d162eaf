/*
 * ArrayAdapter for album items that keeps them in its own mediaItems list. The add and addAll
 * overrides append to that list and refresh the view, while getCount and getItem read from it.
 * getView binds each item to an AlbumItemView, reusing the recycled view when one is given.
 */
package dk.velberel.bnet.newgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velberel.bnet.gallery.GalleryAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class AlbumAdapter extends ArrayAdapter<AlbumItem> {
	final public Context mContext;
	public GalleryAdapter.GalleryListener mGalleryListener;

	/**
	 * Items must go in through the overrides here, because getCount and getItem read only this
	 * list and not the base adapter's storage.
	 */
	public ArrayList<AlbumItem> mediaItems = new ArrayList<>();

	public AlbumAdapter(Context context) {
		// Resource id 0 is passed because getView builds its own views and never inflates a
		// resource.
		super(context, 0);
		this.mContext = context;
	}

	public AlbumAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		this.mContext = context;
	}

	@Override
	public void add(AlbumItem object) {
		mediaItems.add(object);
		// Tells the attached list to rebind, so the new item shows up.
		notifyDataSetChanged();
	}

	@Override
	public void addAll(AlbumItem... items) {
		for (AlbumItem item : items) {
			mediaItems.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public void addAll(Collection<? extends AlbumItem> collection) {
		mediaItems.addAll(collection);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mediaItems.size();
	}

	@Override
	public AlbumItem getItem(int position) {
		return mediaItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumItem item = getItem(position);
		AlbumItemView itemView;
		if (convertView == null) {
			itemView = new AlbumItemView(mContext);
		} else {
			// The cast holds because this adapter only returns AlbumItemView rows.
			itemView = (AlbumItemView) convertView;
		}

		itemView.init(item);

		return itemView;
	}

	public void setGalleryListener(GalleryAdapter.GalleryListener listener) {
		this.mGalleryListener = listener;
	}
}
