/*
 * Shows one media item as a picture from the inflated layout, with overlays whose visibility
 * depends on the media type. init and presentAttachmentMedia look up the child views, clear the
 * previous image, store the type and URL, and then pick a loading path for each type. Images load
 * a full or thumbnail URL, video uses the video loader, and audio or photo-with-sound grab a frame
 * through ViewUtils. setPlayIconVisibility and setScaleType use the looked-up children, so one of
 * the init methods must run first.
 */
package dk.velberel.bnet.api.image;


import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.ViewUtils;

public class VideoPictureImageView extends RelativeLayout {
	
	/**
	 * These children stay null until init or presentAttachmentMedia has run.
	 */
	public CustomNetworkImageView cniv;
	public ImageView icon;
	public ImageView play;
	public RelativeLayout backGround;
	public MediaItem.MediaType myType;
	public String imageUrl;
	
	public MediaItem.MediaType getMediaType(){
		return myType;
	}

	public VideoPictureImageView(Context context) {
		super(context);
		inflate(context,R.layout.video_picture_image_view,this);		
	}	
	
    public VideoPictureImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_picture_image_view, this);
    }

	/**init the view with the selected mediaItem
	 * @param myItem the media item to show
	 * @param itemLayout: FULL loads the full image of a picture, otherwise its thumbnail is used
	 */
	public void init(MediaItem myItem,MediaItem.Size itemLayout){
		cniv = (CustomNetworkImageView) findViewById(R.id.video_picture_image_view_picture);
		icon = (ImageView) findViewById(R.id.video_picture_image_view_icon);
		play = (ImageView) findViewById(R.id.video_picture_image_view_play);
		backGround = (RelativeLayout)findViewById(R.id.video_picture_image_view_background);
		// Clears both the local bitmap and the URL so a recycled view shows nothing from the
		// previous item.
		cniv.setLocalImageBitmap(null);
		cniv.setImageUrl(null, VolleySingleton.getInstance().getImageLoader());
		play.setVisibility(GONE);

		myType = myItem.type;	
		
		// A null type leaves the view cleared, with play hidden and the icon and background
		// unchanged.
		if(myType == null) return;
		
		switch (myItem.type) {
		case Image:
			icon.setVisibility(GONE);
			backGround.setVisibility(GONE);
			// FULL loads the full image; any other size loads the "/thumb" form of the thumbnail
			// URL.
			imageUrl = (itemLayout == MediaItem.Size.FULL) ? myItem.getImageUrl():getThumbNail(myItem);
			cniv.setImageUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
			break;
		case Video:
			play.setVisibility(VISIBLE);
			imageUrl = myItem.getImageUrl();
			icon.setVisibility(VISIBLE);
			backGround.setVisibility(VISIBLE);
			cniv.setVideoUrl(imageUrl,VolleySingleton.getInstance().getImageLoader());
			break;
		case Audio:
		case PhotoSound:
			icon.setVisibility(VISIBLE);
			backGround.setVisibility(VISIBLE);
			// These types load no URL into cniv; ViewUtils fills it from a frame of the media URL.
			ViewUtils.retriveVideoFrameFromVideo(myItem.getImageUrl(), cniv);
			imageUrl = myItem.getImageUrl();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * init the view to presentAttachmentMedia
	 * @param myItem
	 */
	public void presentAttachmentMedia(MediaItem myItem){
		cniv = (CustomNetworkImageView) findViewById(R.id.video_picture_image_view_picture);
		icon = (ImageView) findViewById(R.id.video_picture_image_view_icon);
		play = (ImageView) findViewById(R.id.video_picture_image_view_play);
		backGround = (RelativeLayout)findViewById(R.id.video_picture_image_view_background);
		cniv.setLocalImageBitmap(null);
		cniv.setImageUrl(null, VolleySingleton.getInstance().getImageLoader());
		play.setVisibility(GONE);		
		this.myType = myItem.type;
		
		if(myType == null) return;
		
		switch (myItem.type) {
		case Image:
			icon.setVisibility(GONE);
			backGround.setVisibility(GONE);
			imageUrl = myItem.getImageUrl();
			cniv.setAttachmentImage(imageUrl);
			break;
		case Video:
		case Audio:
		case PhotoSound:
			// Non-image types reuse init with FULL, which looks up the views and clears them a
			// second time.
			init(myItem, MediaItem.Size.FULL);
			break;
		default:
			break;
		}
	}
	
	private String getThumbNail(MediaItem myItem) {
	    String ththumbnailUrl = myItem.getThumbnailUrl();
	    // The check ignores case, so a URL already holding "/Thumb" is left alone, while ".../img"
	    // becomes ".../img/thumb".
	    if (ththumbnailUrl != null && !ththumbnailUrl.toLowerCase().contains("/thumb"))
	        ththumbnailUrl = ththumbnailUrl + "/thumb";

        return ththumbnailUrl;
    }
	
	public String getImageURL() {
		return imageUrl;
	}

	public void setPlayIconVisibility(boolean set)
	{
	    // Play and icon are always set to opposite visibility.
	    play.setVisibility(set ? VISIBLE : GONE);
	    icon.setVisibility(set ? GONE : VISIBLE);
	}

    public void setScaleType(ImageView.ScaleType fitxy) {
        cniv.setScaleType(fitxy);
    }
}
