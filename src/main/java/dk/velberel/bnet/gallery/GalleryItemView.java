/*
 * Binds one day section of the gallery: a header with the formatted date, a checkbox for the whole
 * section and a grid of its thumbnails. init runs again whenever the recycled holder is rebound,
 * so it replaces every listener and builds a new ImageAdapter with the section's items. Taps on
 * the header, checkbox and thumbnails go to the shared GalleryListener, which decides how
 * selection changes. The view then redraws the grid or the tapped cell and syncs the checkbox with
 * the section's all-selected state.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.models.GalleryItem;

import java.text.SimpleDateFormat;

public class GalleryItemView extends RecyclerView.ViewHolder {

    public final GalleryAdapter.GalleryListener mGalleryListener;
    public final GalleryGrid gridView;
    public final CheckBox selected;
    public final TextView header;
    public final Context mContext;

    public SimpleDateFormat headerFormat;

    public GalleryItemView(View itemView, GalleryAdapter.GalleryListener galleryListener, Context context) {
        super(itemView);
        mGalleryListener = galleryListener;
        mContext = context;
        // Uses the long month name for display, unlike the day-only format the adapter uses for
        // grouping.
        headerFormat = new SimpleDateFormat("dd. MMMM y");

        gridView = (GalleryGrid)itemView.findViewById(R.id.gallery_item_grid);
        selected = (CheckBox)itemView.findViewById(R.id.gallery_item_selected);
        header = (TextView)itemView.findViewById(R.id.gallery_item_header);
    }

    public void init(final GalleryItem galleryItem) {
        // INVISIBLE rather than GONE keeps the checkbox's space, so the header does not shift when
        // selection mode toggles.
        selected.setVisibility(mGalleryListener != null && mGalleryListener.isInSelectionMode() ? View.VISIBLE : View.INVISIBLE);
        selected.setChecked(galleryItem.isAllSelected());

        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null media item together with the section tells the listener that the whole
                // section was tapped.
                mGalleryListener.onClick(null, galleryItem);
                gridView.invalidateViews();
            }
        });

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGalleryListener == null) {
                    return;
                }
                mGalleryListener.onClick(null, galleryItem);
                gridView.invalidateViews();
                // After the listener runs, the grid redraws so each thumbnail reads its selected
                // state again, and the checkbox is synced to the section.
                selected.setChecked(galleryItem.isAllSelected());
            }
        });
        header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mGalleryListener != null) {
                    mGalleryListener.onLongClick(null, galleryItem);
                    return true;
                }

                return false;
            }
        });

        gridView.setVerticalScrollBarEnabled(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mGalleryListener != null) {
                    MediaItem item = (MediaItem) gridView.getItemAtPosition(position);
                    mGalleryListener.onClick(item, null);
                    // In selection mode only the tapped cell's overlay and the section checkbox
                    // are updated, without redrawing the whole grid.
                    if (mGalleryListener.isInSelectionMode()) {
                        GalleryImageView imageView = (GalleryImageView) view;
                        imageView.setSelected(item.isSelected());
                        selected.setChecked(galleryItem.isAllSelected());
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mGalleryListener != null) {
                    MediaItem item = (MediaItem) gridView.getItemAtPosition(position);
                    mGalleryListener.onLongClick(item, null);
                    return true;
                }
                return false;
            }
        });

        header.setText(headerFormat.format(galleryItem.getDate()));
        // A new adapter on each bind, so a recycled holder never keeps the previous section's
        // thumbnails.
        ImageAdapter adapter = new ImageAdapter(mContext);
        adapter.setGalleryListener(mGalleryListener);
        gridView.setAdapter(adapter);
        adapter.addAll(galleryItem.getItems());
    }
}
