/*
 * Draws a network image as a circle, sized to the view's height capped at 500 pixels, with an
 * optional ring border; when no usable bitmap is available it draws a filled circle with white
 * initials instead. setImageUrl marks the URL as changed, and onDraw then rebuilds the cached
 * round bitmap from the parent's drawable through getCroppedBitmap. setBorderWidth has to be
 * called before setBorderColor, because the border paint takes its stroke width from borderWidth
 * when it is created. Otherwise the paint is drawn with the older width.
 */
package dk.velberel.bnet.api.image;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import dk.velberel.bnet.R;

public class RoundedNetworkImageView extends CustomNetworkImageView {
    /** Number of times to retry image loading... */
    public final int maxRetrys = 10;
    /** ... and it's current value */
    public int retrys = 0;

    /**
     * Null until setBorderColor runs, yet onDraw uses it whenever borderWidth is non-zero.
     */
    public Paint borderPaint;
    public int borderWidth = 0;
    public int borderColor;
    /**
     * Recomputed on each draw as half of the side minus (borderWidth - 1), so height 100 with
     * width 5 gives (100 - 4) / 2 = 48.
     */
    public float borderRadius;

    /** used when the view has not loaded the image yet.  
     * We set the background color. and write the initials into it. 
     */
    public int colorBackground = R.color.main;
    public String initials = "";
    /**
     * Cached circular bitmap, reused on every draw until a new URL is set.
     */
    public Bitmap roundBitmap;

    /**
     * Set when a new URL is assigned; forces the rounded bitmap to be rebuilt.
     */
    public boolean changedUrl = false;

    /**
     * True when the last setImageUrl received null; onDraw then shows only the initials.
     */
    public boolean useInitials = false;

    public RoundedNetworkImageView(final Context context) {
        super(context);
        // No default placeholder image
        this.setDefaultImageResId(0);
    }

    public RoundedNetworkImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // No default placeholder image
        this.setDefaultImageResId(0);
    }

    public RoundedNetworkImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // No default placeholder image
        this.setDefaultImageResId(0);
    }

    /**
     * Scales the bitmap to the given size and crops it to a circle.
     * @param bmp input bitmap
     * @param size The target height and width in pixels.
     * @return new bitmap
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp, final int size) {
        Bitmap sbmp;

        // Scales only when the bitmap is not already size by size, so a 200x200 input at size 200
        // is used as it is.
        if (bmp.getWidth() != size || bmp.getHeight() != size)
            sbmp = Bitmap.createScaledBitmap(bmp, size, size, false);
        else
            sbmp = bmp;

        final Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
                sbmp.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the circle's coverage matters: SRC_IN keeps the bitmap's pixels where the circle
        // was painted and leaves the rest transparent.
        paint.setColor(Color.parseColor("#BAB399"));
        final float r = sbmp.getWidth()/2.f;
        canvas.drawCircle(sbmp.getWidth()/2.f, sbmp.getHeight()/2.f, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, paint);
        return output;
    }
    
	/**
	 * Draws a circle of diameter height at the top-left, then the initials at text size height/3.
	 * For example, height 300 gives radius 150 and text size 100.
	 */
	private void setDefaultImage(final Canvas canvas, final int height) {
    	final Paint paint = new Paint();
    	paint.setColor(this.getResources().getColor(colorBackground));
    	// draw circle
    	final float r = height/2.0f;
    	final float cx = r;
    	final float cy = r;
    	canvas.drawCircle(cx, cy, r, paint);
    	
    	if (borderWidth != 0) {
    		final Rect r2 = new Rect();
    		r2.set(0, 0, height, height);
    		final float innerHeight = (r2.height() - (borderWidth - 1))/2.0f;
    		final float innerWidth = (r2.width() - (borderWidth - 1))/2.0f;
    		borderRadius = Math.min(innerHeight, innerWidth);
    		// The ring is centered on the view's real width and height, not on the capped height.
    		canvas.drawCircle(this.getWidth()/2.0f, this.getHeight()/2.0f, borderRadius, borderPaint);
    	}

    	// draw initials
    	final Paint p2 = new Paint();
    	final int sz = height/3;
    	p2.setTextSize(sz);
    	p2.setColor(this.getResources().getColor(R.color.white));

    	// get center
    	final Rect r2 = new Rect();
    	p2.getTextBounds(initials, 0, initials.length(), r2);
    	// Centers the text from its measured bounds; y adds half the height because drawText
    	// places the baseline.
    	final int x = (height/2)-(r2.width()/2);
    	final int y = (height/2)+(r2.height()/2);

    	canvas.drawText(initials, x, y, p2);
    	
    }

    @Override
    public void onDraw(final Canvas canvas) {
        int height = this.getHeight();
        // Caps the side at 500 pixels, which bounds the size of the cropped bitmap.
        if (height > 500)
            height = 500;

        final ViewGroup.LayoutParams params = this.getLayoutParams();

        // Resizes only when both dimensions differ from the side; if just one matches, the view
        // stays non-square.
        if (params.width != height && params.height != height) {
            params.width = height;
            params.height = height;
            this.setLayoutParams(params);
        }
        
        // Draws the placeholder under the image so the circle shows until the new bitmap is ready.
        if (!changedUrl) {
        	this.setDefaultImage(canvas, height);
        }
        
        if (roundBitmap == null || changedUrl) {
        	// We have no "rounded" image
        	final Drawable bmpDrawable = getDrawable();   // drawable from parent
        	
        	if (bmpDrawable == null || useInitials) {
        		setDefaultImage(canvas, height);
        		return;
        	}
        	
        	if (getWidth() == 0 || getHeight() == 0) {
        		setDefaultImage(canvas, height);
        		return;
        	}
	
	        // Requires the parent drawable to be a BitmapDrawable for this cast.
	        final Bitmap bmp = ((BitmapDrawable) bmpDrawable).getBitmap();
	        
	        if (bmp == null) {
	        	setDefaultImage(canvas, height);
        		retrys++;
        		if (retrys < maxRetrys) { 
        			DebugLogger.log(this, getImageURL());
        		}
        		return;
	        }
	        // Works on an ARGB_8888 copy, so the parent's bitmap is never scaled or painted.
	        final Bitmap bmpMutable = bmp.copy(Bitmap.Config.ARGB_8888, true);
	        roundBitmap = getCroppedBitmap(bmpMutable, height);
	        retrys = 0;
	        changedUrl = false;
        }

        canvas.drawBitmap(roundBitmap, 0, 0, null);

        if (borderWidth != 0) {
            final Rect r = new Rect();
            r.set(0, 0, height, height);
            final float innerHeight = (r.height() - (borderWidth - 1))/2.0f;
            final float innerWidth = (r.width() - (borderWidth - 1))/2.0f;
            borderRadius = Math.min(innerHeight, innerWidth);
            canvas.drawCircle(this.getWidth()/2.0f, this.getHeight()/2.0f, borderRadius, borderPaint);
        }

        canvas.save();
    }

    public void setBorderColor(final int borderColor) {
        this.borderColor = borderColor;
        if (borderPaint == null) {
            borderPaint = new Paint();
        }
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        // Captures borderWidth at this moment; a later setBorderWidth does not update the paint.
        borderPaint.setStrokeWidth(borderWidth);

        this.invalidate();
    }

    public void setBorderWidth(final int borderWidth) {
        // Does not invalidate the view and does not touch borderPaint.
        this.borderWidth = borderWidth;
    }
    
    public void setColorBackground(final int resColor) {
    	colorBackground = resColor;
    }
    
    @Override
    public void setImageUrl(final String url, final ImageLoader imageloader) {
    	// Set before super so a null URL switches to the initials on the next draw.
    	useInitials = url == null;
        super.setImageUrl(url, imageloader);
    	// Set after super so the cached round bitmap is rebuilt from the newly loaded drawable.
    	changedUrl = true;
    }

    /**
     * @param initials the initials to set
     */
    public void setInitials(final String initials) {
        this.initials = initials;
    }
}
