/*
 * Square thumbnail cell for one media item in a gallery grid. It inflates gallery_image_item into
 * itself and shows an overlay view over selected items.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.VideoPictureImageView;
import dk.velberel.bnet.feed.model.MediaItem;

public class GalleryImageView extends RelativeLayout {
    public final Context mContext;
    public VideoPictureImageView videoPictureImageView;
    public View overlay;

    public GalleryImageView(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.gallery_image_item, this);
        setup();
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.gallery_image_item, this);
        setup();
    }

    private void setup() {
        videoPictureImageView        = (VideoPictureImageView) findViewById(R.id.gallery_image_item_imageview);
        overlay                      = findViewById(R.id.gallery_image_overlay);
    }

    /**
     * The overlay shows only when the item is selected and the grid is in selection mode, so
     * leaving selection mode hides the overlays of items still marked selected.
     */
    public void init(MediaItem item, boolean isSelected) {
        videoPictureImageView.init(item, MediaItem.Size.THUMBNAIL);
        overlay.setVisibility(item.isSelected() && isSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Passing the width spec as the height spec measures the cell as tall as it is wide; a cell
     * given 120 px of width comes out 120 px high.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Snap to width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Only toggles the overlay. GalleryItemView calls it after a tap in selection mode to show the
     * item's new state without rebinding the grid.
     */
    @Override
    public void setSelected(boolean selected) {
        overlay.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
