/*
 * RelativeLayout that inflates album_item_view into itself and shows an album's picture and name.
 * init wraps the album's url in an image MediaItem so GalleryImageView can display it.
 */
package dk.velberel.bnet.newgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.gallery.GalleryImageView;

public class AlbumItemView extends RelativeLayout {
	public GalleryImageView giv;
	public TextView text;

	public AlbumItemView(Context context) {
		super(context);
		// Both constructors call initData, so giv and text are set before init runs.
		initData(context);
	}

	private void initData(Context context) {
		RelativeLayout.inflate(context, R.layout.album_item_view, this);
		giv = (GalleryImageView) findViewById(R.id.album_view_giv);
		text = (TextView) findViewById(R.id.album_view_text);
	}

	public AlbumItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public void init(AlbumItem item) {
		MediaItem mediaItem = new MediaItem();
		// The same url serves as both full image and thumbnail.
		mediaItem.imageUrl = mediaItem.thumbnailUrl = item.url;
		mediaItem.type = MediaItem.MediaType.Image;
		// NewImageAdapter passes its selectionMode here, so false draws the picture outside
		// selection mode.
		giv.init(mediaItem, false);
		text.setText(item.name);
	}
}
