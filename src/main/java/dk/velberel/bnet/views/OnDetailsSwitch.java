package dk.velberel.bnet.views;

import androidx.fragment.app.Fragment;

/**
 * Host that shows a details fragment in place of the current one.
 */
public interface OnDetailsSwitch {
    void switchToDetails(Fragment fragment);

    /**
     * Animation resource ids, in the order slide left, up, right, down.
     */
    void switchToDetails(Fragment fragment, int slideLeftAnimationId, int slideUpAnimationId, int slideRightAnimationId, int slideDownAnimationId);
}
