/*
 * List entry of the PAGER kind that forwards page changes to the listener given at construction
 * and remembers the last page reported.
 */
package dk.velberel.bnet.pickup.models;

import dk.velberel.bnet.pickup.PickupPagerItemView;

public class PickupPager implements IPickupItem, PickupPagerItemView.OnPageChange {

    public int currentPage = 0;
    public final PickupPagerItemView.OnPageChange mPageChange;
    public boolean isUpdating = false;

    public PickupPager(final PickupPagerItemView.OnPageChange changed) {
        this.mPageChange = changed;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public type getType() {
        return type.PAGER;
    }

    @Override
    public void pageChanged(int position) {
        // The listener runs before currentPage is updated, so during the callback getCurrentPage
        // still returns the previous page.
        mPageChange.pageChanged(position);
        currentPage = position;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    @Override
    public int getId() {
        return 0;
    }
}
