package dk.velberel.bnet.views;

import android.widget.RelativeLayout;

/**
 * A row that can be swiped both ways: the main container slides over a positive and a negative
 * background.
 */
public interface IDualTouch {
    boolean isSwipeable();

    /**
     * The container that slides; the two backgrounds lie under it.
     */
    RelativeLayout getMainContainer();

    RelativeLayout getPositiveBackground();

    RelativeLayout getNegativeBackground();
}
