package dk.velberel.bnet.feed.views;

import dk.velberel.bnet.models.profile.Child;

/**
 * Clicks on the child pager of the feed's meta row.
 */
public interface OnChildPagerItemClickListener {
    /**
     * position is the pager page index of child.
     */
    void selectPage(Child child, int position);

    void onCreatedProfileImage(Child child);
}
