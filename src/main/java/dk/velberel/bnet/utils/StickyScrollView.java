package dk.velberel.bnet.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * The scrolling container of the invoicing screen, holding the child pager, the month header and
 * the list.
 */
public class StickyScrollView extends NestedScrollView {
    /**
     * Only the layout-inflation constructor exists, so this view is created from XML.
     */
    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
