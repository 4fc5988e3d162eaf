/*
 * Scroll view that tells a listener on every scroll change whether its content is scrolled all the
 * way down, and lets callers ask the same thing directly.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class TextScrollView extends ScrollView
{
    public ScrollBottomListener scrollBottomListener;
    public TextScrollView(Context context)
    {
        super(context);
    }

    /**
     * Bottom means the last child's bottom edge equals the visible height plus the scroll offset.
     * For example, a child ending at 1000 in a 400 px view scrolled to 600 gives a difference of
     * 0. Needs at least one child.
     */
    public boolean isAtBottom()
    {
        View view = getChildAt(getChildCount()-1);
        int diff = (view.getBottom()-(this.getHeight()+this.getScrollY()));

        return diff == 0;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        View view = getChildAt(getChildCount()-1);
        int diff = (view.getBottom()-(this.getHeight()+this.getScrollY()));

        // One of the two callbacks fires on every scroll change, not only when the state switches.
        if (diff == 0) {
            if (scrollBottomListener != null) {
                scrollBottomListener.hitBottom();
            }
        } else {
            if (scrollBottomListener != null) {
                scrollBottomListener.notAtBottom();
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setScrollBottomListener(ScrollBottomListener scrollBottomListener)
    {
        this.scrollBottomListener = scrollBottomListener;
    }

    public interface ScrollBottomListener {
        void hitBottom();
        void notAtBottom();
    }

    public TextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
