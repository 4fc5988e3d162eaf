package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.api.image.VideoPictureImageView;
import dk.velberel.bnet.feed.model.MediaItem;

import java.io.Serializable;
import java.util.List;

/**
 * Shows up to 4 images in a collage. Clicking an image, being an instance of <code>VideoPictureImageView</code>,
 * starts up the mini gallery or the video player based on if it is photo or video/audio.
 *
 */
public class CollageView extends LinearLayout implements View.OnClickListener {

	public VideoPictureImageView main;
	public LinearLayout container;
	public List<MediaItem> items;

	public CollageView(Context context) {
		super(context);
		inflate(context, R.layout.feed_row_collage, this);
	}

	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.feed_row_collage, this);
	}

	public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.feed_row_collage, this);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		main = (VideoPictureImageView) findViewById(R.id.feed_collage_main);
		container = (LinearLayout) findViewById(R.id.feed_collage_container);
	}

	/**
	 * Binds the collage to the given list; the list is kept for click handling. Null or empty
	 * hides the whole view, one item shows only the main image, and two or more fill main with the
	 * first item and up to three side tiles.
	 */
	public void initCollage(List<MediaItem> items) {
		this.items = items;
		// Cleared before any branch so tiles from an earlier bind never remain when the view is
		// reused for a new list.
		container.removeAllViews();

		if (items == null || items.size() == 0) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);

		if (items.size() == 1) {
			MediaItem item = items.get(0);
			// only the main image, container is hidden
			container.setVisibility(GONE);
			main.setVisibility(VISIBLE);
			main.init(item, MediaItem.Size.THUMBNAIL);
			main.setOnClickListener(this);
		} else {
			main.setVisibility(VISIBLE);
			container.setVisibility(VISIBLE);
			// Caps the collage at four items in total: one main image plus at most three tiles.
			// For example, seven items still give three tiles.
			int newCount = 4;

			// if we have less than 4
			if(newCount > items.size()) {
				newCount = items.size();
			}

			// Starts at 1 because item 0 goes into main; the tiles cover indices 1 to newCount -
			// 1.
			for (int i = 1; i < newCount; i++) {
				VideoPictureImageView view = new VideoPictureImageView(getContext());
				view.init(items.get(i), MediaItem.Size.THUMBNAIL);
				// Each tile gets an equal share of the weight sum of 1. With three tiles that is
				// 1/3 each; with a single tile it is 1.
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f / (newCount - 1));
				params.setMargins(2, 0, 2, 0);
				view.setLayoutParams(params);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setOnClickListener(this);
				container.addView(view);
			}

			container.setWeightSum(1f);

			// puts first item in main!
			main.init(items.get(0), MediaItem.Size.THUMBNAIL);
			main.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// open gallery
		Intent intent = new Intent(getContext(), MiniGalleryActivity.class);

		// if a video was clicked, then make a new video activity that opens upon this
		if (v instanceof VideoPictureImageView) {
			VideoPictureImageView media = (VideoPictureImageView)v;

			// if video or sound show the video activity instead
			if(media.getMediaType() == MediaItem.MediaType.Video || media.getMediaType() == MediaItem.MediaType.PhotoSound || media.getMediaType() == MediaItem.MediaType.Audio) {
				intent = new Intent(getContext(), VideoActivity.class);

				// findIndex falls back to 0 when no URL matches, so an unmatched click plays the
				// first item.
				int index = findIndex(media.getImageURL());
				new StringBuilder().append("index check: ").append(index).toString();
				// adds current item
				MediaItem item = items.get(index);
				intent.putExtra("item", item);
			} else {
				// Photos open the mini gallery with the whole list rather than the clicked item
				// alone.
				intent.putExtra("items", (Serializable) items);
			}
		} else {
			intent.putExtra("items", (Serializable) items);
		}

		getContext().startActivity(intent);
	}

	/**
	 * Divides by image type to get the correct URL. Does so by string comparison.
	 * @param string the URL to find an index in original list of items.
	 * @return an integer with index. if nothing could be found, then 0.
	 */
	private int findIndex(String string) {
		new StringBuilder("url == null? ").append(string == null).toString();
		// find me the object with the string
		int index = 0;
		String url = null;

		for (int i = 0; i < items.size(); i++) {
			MediaItem item = items.get(i);

			if (item.type == MediaItem.MediaType.Image)
				url = item.thumbnailUrl;
			else
				url = item.imageUrl;

			// if url is null and string is null
			if (string == null && string == url) {
				index = i;
				break;
			}

			// if string is not null and equals the url
			else if (string != null && string.equals(url)) {
				index = i;
				break;
			}
		}

		return index;
	}

}
