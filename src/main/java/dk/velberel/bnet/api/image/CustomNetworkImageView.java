package dk.velberel.bnet.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.api.VolleySingleton;

/**
 * A NetworkImageView that remembers its URL and can also show a local bitmap, which a later
 * layout pass would otherwise clear.
 */
public class CustomNetworkImageView extends NetworkImageView {
    private String imageURL;
    private Bitmap localBitmap;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageURL = url;
        // A new URL drops any local bitmap, so onLayout stops putting it back.
        localBitmap = null;
        super.setImageUrl(url, imageLoader);
    }

    public String getImageURL() {
        return imageURL;
    }

    /** Shows the bitmap instead of a network image; null clears it. */
    public void setLocalImageBitmap(Bitmap bitmap) {
        localBitmap = bitmap;
        setImageBitmap(bitmap);
        requestLayout();
    }

    /** Shows the video's thumbnail image ("/thumb" after the video URL). */
    public void setVideoUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url + "/thumb", imageLoader);
        // This is set after setImageUrl, which stored the thumbnail URL, so getImageURL gives the
        // video URL.
        imageURL = url;
    }

    /** Loads an attachment's image through the shared image loader. */
    public void setAttachmentImage(String url) {
        setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The local bitmap is set again after the parent's layout, so it stays shown.
        if (localBitmap != null) {
            setImageBitmap(localBitmap);
        }
    }
}
