package dk.velberel.bnet.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class GalleryViewPager extends ViewPager {

    /**
     * Null until setCurrentView is called; until then every event gets the default pager handling.
     */
    public ZoomableImageView mCurrView; // Reference to the current view inside the viewpager
    public PointF mLastDragPoint;       // Last drag point

    public GalleryViewPager(Context context) {
        super(context);

        mLastDragPoint = new PointF();
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLastDragPoint = new PointF();
    }

    /**
     * Process MotionEvent data and return float array with delta drag x and y. Returns null if
     * eventAction is unexpected value
     * @param motionEvent
     * @return float array with delta x and delta y, or null if unexpected eventAction int
     */
    private float[] handleMotionEvent(MotionEvent motionEvent) {
        // Only the first pointer is tracked; DOWN records the start and returns null, and UP or
        // MOVE return the offset from that start, not from the previous move.
        int eventAction = motionEvent.getAction() & MotionEvent.ACTION_MASK;

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                mLastDragPoint = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF currDragPoint = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                float deltaX = currDragPoint.x - mLastDragPoint.x;
                float deltaY = currDragPoint.y - mLastDragPoint.y;
                return new float[]{deltaX,deltaY};
        }

        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

        // Always pass ACTION_UP on to the pager
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // The result is ignored; this call only lets the pager finish its own drag state on
            // release.
            super.onInterceptTouchEvent(motionEvent);
        }

        // If view reference has not yet been received, return default super behaviour
        if (mCurrView == null) {
            return super.onInterceptTouchEvent(motionEvent);
        }

        // Must run before the checks below so that DOWN records the start point even when the
        // pager then takes the event.
        float[] dragData = handleMotionEvent(motionEvent);

        // If the current inner zoomable drawable can scroll horizontally default super behaviour
        if (mCurrView.pagerCanScroll()) {
            return super.onInterceptTouchEvent(motionEvent);
        }

        // If the current drawable cannot scroll horizontally right and the drag is right, return
        // default super behaviour.
        if (dragData != null && !mCurrView.canScrollRight() && dragData[0] < 0) {
            return super.onInterceptTouchEvent(motionEvent);
        }

        // If the current drawable cannot scroll horizontally left and the drag is left, return
        // default super behaviour.
        if (dragData != null && !mCurrView.canScrollLeft() && dragData[0] > 0) {
            return super.onInterceptTouchEvent(motionEvent);
        }

        // No drag data and the drawable sits at an edge: default super behaviour.
        if (dragData == null && (!mCurrView.canScrollLeft() || !mCurrView.canScrollRight()) ) {
            return super.onInterceptTouchEvent(motionEvent);
        }

        // Otherwise the zoomed image keeps the gesture and the pager does not intercept it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Always pass ACTION_UP on to the pager
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(motionEvent);
        }
        // If view reference has not yet been received, return default super behaviour
        if (mCurrView == null) {
            return super.onTouchEvent(motionEvent);
        }

        // Same decision as onInterceptTouchEvent so that both paths agree on who owns the gesture.
        float[] dragData = handleMotionEvent(motionEvent);

        // If the current inner zoomable drawable can scroll horizontally default super behaviour
        if (mCurrView.pagerCanScroll()) {
            return super.onTouchEvent(motionEvent);
        }

        // If the current drawable cannot scroll horizontally right and the drag is right, return
        // default super behaviour.
        if (dragData != null && !mCurrView.canScrollRight() && dragData[0] < 0) {
            return super.onTouchEvent(motionEvent);
        }

        // If the current drawable cannot scroll horizontally left and the drag is left, return
        // default super behaviour.
        if (dragData != null && !mCurrView.canScrollLeft() && dragData[0] > 0) {
            return super.onTouchEvent(motionEvent);
        }

        // No drag data and the drawable sits at an edge: default super behaviour.
        if (dragData == null && (!mCurrView.canScrollLeft() || !mCurrView.canScrollRight()) ) {
            return super.onTouchEvent(motionEvent);
        }

        return false;
    }

    /**
     * Sets reference to current inner view
     * @param imageViewWithLoading ImageViewWithLoading extracted of hosting fragment
     */
    public void setCurrentView(ImageViewWithLoading imageViewWithLoading) {
        mCurrView = imageViewWithLoading.getZoomableImageView();
    }
}
