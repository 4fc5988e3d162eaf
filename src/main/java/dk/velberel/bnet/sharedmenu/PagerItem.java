/*
 * A list entry that stands for the child pager in a list of ListItems. It has a fixed id of 0, no
 * dates, and compares equal to every other item. It forwards page changes to the listener given at
 * construction and remembers the latest page.
 */
package dk.velberel.bnet.sharedmenu;

import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.pickup.PickupPagerItemView;

import java.util.Date;

public class PagerItem implements ListItem, PickupPagerItemView.OnPageChange {

    public final PickupPagerItemView.OnPageChange mPageChange;

    public int getCurrentPage() {
        return currentPage;
    }

    public int currentPage = 0;


    public PagerItem(PickupPagerItemView.OnPageChange pageChange) {
        mPageChange = pageChange;
    }


    @Override
    public int getId() {
        return 0;
    }

    @Override
    public type getType() {
        return type.PAGER;
    }

    @Override
    public Date getFrom() {
        return null;
    }

    @Override
    public Date getUntil() {
        return null;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    @Override
    public void pageChanged(int currentPage) {
        mPageChange.pageChanged(currentPage);
        this.currentPage = currentPage;
    }
}
