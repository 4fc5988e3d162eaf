/*
 * Network image view that draws its bitmap through a matrix, fitted and centred when the drawable
 * arrives, and lets the user pinch to zoom and drag to pan. The matrix mMatrix, the scale
 * mScaleFactor and the measured view and image sizes are shared by all the gesture code. onDraw
 * refreshes the four scroll flags from them, the drag handler reads those flags to stop panning
 * past an edge, and the pager can query canScrollLeft, canScrollRight and pagerCanScroll. A short
 * press is reported to an ImageClickListener, and layout changes are forwarded to a LayoutSender.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.utils.LayoutListener;
import dk.velberel.bnet.utils.LayoutSender;

import java.util.Calendar;

public class ZoomableImageView extends NetworkImageView implements LayoutListener
{
	public ZoomableImageView(Context context)
	{
		super(context);
		this.mContext = context;
		init();
	}
	public ZoomableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		init();
	}
	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	public long startClickTime;
	/**
	 * Milliseconds between press and release under which the gesture counts as a tap.
	 */
	public static final int MAX_CLICK_DURATION = 200;

	public Context mContext;
	public Matrix mMatrix = new Matrix();
	public Matrix mSavedMatrix = new Matrix();
	public ScaleGestureDetector mScaleDetector;

	public PointF mLastDragPoint = new PointF();
	public float mScaleFactor = 1.f;
	public float minScale = 0.25f;
	public float maxScale = 5.0f;
	public float mCenterTransOffsetX;
	public float mCenterTransOffsetY;
	public float mViewWidth;
	public float mViewHeight;

	public float mImgWidth;
	public float mImgHeight;

    public boolean mCanScrollUp;
    public boolean mCanScrollDown;
    public boolean mCanScrollLeft;
    public boolean mCanScrollRight;

    public LayoutSender mLayoutSender;

    public ImageClickListener clickListener;
    public interface ImageClickListener {
        void imageClicked();
    }

	private void init()
	{
		// The matrix scale type makes the view draw with mMatrix, which every gesture edits in
		// place and pushes back with setImageMatrix.
		setImageMatrix(mMatrix);
		setScaleType(ImageView.ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
	}

    private void imageClicked() {
        if (clickListener != null) {
            clickListener.imageClicked();
        }
    }

	/**
	 * Maps the image rectangle into the view rectangle with CENTER fit and records the resulting
	 * scale and offsets. Example: a 2000 x 1000 image in a 1000 x 1000 view gives scale 0.5, x
	 * offset 0 and y offset 250. Relies on mViewWidth and mViewHeight from the latest onMeasure.
	 */
	private void performCenterFit()
	{
		mMatrix.reset();
		
		RectF src = new RectF(0, 0, mViewWidth, mViewHeight);
		RectF dst = new RectF(0, 0, mImgWidth, mImgHeight);
		
		mMatrix.setRectToRect(dst, src, Matrix.ScaleToFit.CENTER);
		
		float values[] = new float[9];
		mMatrix.getValues(values);
		
		mCenterTransOffsetX = values[Matrix.MTRANS_X];
		mCenterTransOffsetY = values[Matrix.MTRANS_Y];
		mScaleFactor = values[Matrix.MSCALE_X];
		
		setImageMatrix(mMatrix);
	}

    /**
     * Derives the scaled image edges from the matrix translation. Example: at scale 1, an image
     * 1200 wide in a 1000 px view with x translation -100 has its left edge at -100 < -10, so left
     * is scrollable. Its right edge at 1100 exceeds the view by 100 > 10, so right is too. The
     * horizontal checks allow 10 px of slack; the vertical ones do not.
     */
    private void setScrollability()
    {
        float actualImgWidth = mImgWidth * mScaleFactor;
        float actualImgHeight = mImgHeight * mScaleFactor;

        float values[] = new float[9];
        mMatrix.getValues(values);

        float translateX = values[Matrix.MTRANS_X];
        float translateY = values[Matrix.MTRANS_Y];

        float leftMostX = 0 + translateX;
        float rightMostX = leftMostX + actualImgWidth;

        float topMostY = translateY;
        float bottomMostY = topMostY + actualImgHeight;

        mCanScrollUp = topMostY < 0;

        mCanScrollRight = actualImgWidth > mViewWidth && rightMostX - mViewWidth > 10;
        mCanScrollDown = bottomMostY > mViewHeight;
        mCanScrollLeft = leftMostX < -10;
    }

    public boolean canScrollLeft()
    {
        return mCanScrollLeft;
    }

    public boolean canScrollRight()
    {
        return mCanScrollRight;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The flags are refreshed after each draw, so the drag code works with values from the
        // previous frame.
        setScrollability();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Notify the "main view"
        if(mLayoutSender != null)
            mLayoutSender.onLayoutChange();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		PointF currentDragPoint = new PointF(event.getX(), event.getY());

		// Every event goes to the scale detector first, so pinches are tracked while the switch
		// below handles dragging and taps.
		mScaleDetector.onTouchEvent(event);
		
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			startClickTime = Calendar.getInstance().getTimeInMillis();
			mDragging = true;
			mLastDragPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging)
			{
				// Deltas are last minus current, so a finger moving right gives a negative dX;
				// translating by the negation moves the image with the finger.
				float dX = mLastDragPoint.x - currentDragPoint.x;
				float dY = mLastDragPoint.y - currentDragPoint.y;
				
				// A blocked direction drops only the delta that would expose that side. For
				// example, when no part of the image is hidden on the left, a negative dX, which
				// would shift the image right, becomes 0.
				if(!mCanScrollLeft)
				    dX = Math.max(0, dX);
				if(!mCanScrollRight)
				    dX = Math.min(0, dX);
				if(!mCanScrollUp)
			        dY = Math.max(0, dY);
				if(!mCanScrollDown)
			        dY = Math.min(0, dY);

				if (dX != 0 || dY != 0) {
					mMatrix.postTranslate(-dX, -dY);
					setImageMatrix(mMatrix);
					invalidate();
				}
				mLastDragPoint.set(currentDragPoint);
			}
			break;
		case MotionEvent.ACTION_UP:
			mDragging = false;
            // Only the press duration decides a tap; movement during the press is not checked.
            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
            if(clickDuration < MAX_CLICK_DURATION) {
                imageClicked();
            }
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger ends dragging, so a pinch does not also pan.
			mDragging = false;
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

    public boolean pagerCanScroll()
    {
        // True only when no drag is in progress and the scale equals minScale exactly.
        if((!mDragging && mScaleFactor == minScale))
            return true;
        else
            return false;
    }

    public void setImageClickListener(ImageClickListener listener) {
        clickListener = listener;
    }

    @Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		// The image size comes from the drawable's intrinsic size. A null drawable leaves the old
		// sizes and matrix in place.
		if (drawable != null) {
			mImgWidth = drawable.getIntrinsicWidth();
			mImgHeight = drawable.getIntrinsicHeight();
			performCenterFit();
		}
	}

    public boolean mDragging;
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		private ScaleListener() {}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// The new scale is clamped to the range minScale to maxScale, and only its ratio to
			// the old scale is applied about the focus point. Example: 4.8 times 1.1 is 5.28,
			// which is clamped to 5, so the matrix scales by about 1.042.
			float mPrevScaleFactor = mScaleFactor;
			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(minScale, Math.min(mScaleFactor, maxScale));
			float factorDif = mScaleFactor / mPrevScaleFactor;

			mMatrix.postScale(factorDif, factorDif, detector.getFocusX(), detector.getFocusY());

			float actualImgWidth = mImgWidth * mScaleFactor;
			float actualImgHeight = mImgHeight * mScaleFactor;

			float values[] = new float[9];
			mMatrix.getValues(values);

			float translateX = values[Matrix.MTRANS_X];
			float translateY = values[Matrix.MTRANS_Y];

			float leftMostX = 0 + translateX;
			float rightMostX = leftMostX + actualImgWidth;

			float topMostY = translateY;
			float bottomMostY = topMostY + actualImgHeight;


			// An image shorter than the view is centred. With a 1000 px view, a 600 px tall image
			// whose top is at 100 gives diff 300 and a shift of (300 - 100) / 2 = 100, moving its
			// top to 200. Integer division can leave it off by a pixel. A taller image is shifted
			// so that no gap remains above or below it.
			if (actualImgHeight < mViewHeight)
			{

				int diff = (int)(mViewHeight - bottomMostY);
				int curTrans = (int)translateY;

				mMatrix.postTranslate(0, (diff - curTrans) / 2);

			}
			else
			{
				if (topMostY > 0)
					mMatrix.postTranslate(0, -topMostY);

				if (bottomMostY < mViewHeight)
					mMatrix.postTranslate(0, mViewHeight - bottomMostY);

			}
			// The same centring or edge clamping is applied on the horizontal axis.
			if (actualImgWidth < mViewWidth)
			{
				int diff = (int)(mViewWidth - rightMostX);
				int curTrans = (int)translateX;

				mMatrix.postTranslate((diff - curTrans) / 2, 0);
			}
			else
			{
				if (leftMostX > 0)
					mMatrix.postTranslate(-leftMostX, 0);

				if (rightMostX < mViewWidth)
					mMatrix.postTranslate(mViewWidth - rightMostX, 0);
			}

			setImageMatrix(mMatrix);
			invalidate();

			return true;
		}
	}

    @Override
    public void setLayoutSender(LayoutSender sender)
    {
        mLayoutSender = sender;
    }
}
