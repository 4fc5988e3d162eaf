/*
 * Binds a PagerItem in a list to a ViewPager with one page per child, a row of dots marking the
 * current page, and a background image. The pager adapter and page listener are created only on
 * the first init, so a later bind of the same holder does not stack listeners. Each page selection
 * is reported to the PagerItem and the dots are updated.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.pickup.PickupChildPager;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.IDualTouch;

import java.util.List;

public class PagerItemView extends HistoryItemView implements IDualTouch{

    public final Context mContext;

    public List<Child> childrenWithAccess;

    public final ViewPager pager;

    public final LinearLayout dotHolder;

    public final ImageView background;

    public ViewPager.OnPageChangeListener pageChangeListener;

    public PagerItemView(View view, Context context, List<Child> childrenWithAccess) {
        super(view, context);

        pager = (ViewPager) view.findViewById(R.id.pickup_pager);
        dotHolder = (LinearLayout) view.findViewById(R.id.pickup_pager_dotholder);

        background = (ImageView) view.findViewById(R.id.pickup_pager_background);

        mContext = context;
        this.childrenWithAccess = childrenWithAccess;

    }

    /**
     * The item must be a PagerItem. The listener keeps the item from the first bind, so later
     * binds with another item still report to the first one.
     */
    @Override
    public void init(final ListItem item) {
        if (pageChangeListener==null){
            final PagerItem pp = (PagerItem)item;
            PickupChildPager pickupChildPager = new PickupChildPager(mContext, childrenWithAccess, false, 0);
            pager.setAdapter(pickupChildPager);

            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pp.pageChanged(position);
                    ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, position, true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            pager.addOnPageChangeListener(pageChangeListener);
            // Marks the first dot, matching the pager's initial position 0.
            ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, 0, true);
        }
        // The background is set on every bind, including rebinds where the pager is not rebuilt.
        background.setImageResource(ViewUtils.getBackgroundPicture());
    }


    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    /**
     * Not swipeable, which is consistent with the container getters above returning null.
     */
    @Override
    public boolean isSwipeable() {
        return false;
    }

    public interface  OnPageChange{
        void pageChanged(int page);
    }
}
