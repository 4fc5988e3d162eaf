/*
 * Shows a horizontal pager of the children with access, together with a dot indicator and a
 * background picture. On its first bind, init sets the adapter and one page listener, and the null
 * check on pageChangeListener keeps later binds from adding more. Each page selection passes the
 * new position to the PickupPager item and moves the dot. Later binds only refresh the background
 * image.
 */
package dk.velberel.bnet.pickup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.pickup.models.IPickupItem;
import dk.velberel.bnet.pickup.models.PickupPager;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PickupPagerItemView extends PickupRowItem {
    public final Context mContext;
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The constructor replaces this list, and the number of dots comes from its size.
     */
    public List<Child> childrenWithAccess = new ArrayList<>();
    public final ViewPager pager;
    public final LinearLayout dotHolder;
    public final ImageView background;


    public interface OnPageChange {
        void pageChanged(int position);
    }

    public PickupPagerItemView(View itemView, final Context context, List<Child> children) {
        super(itemView,context);
        pager = (itemView.findViewById(R.id.pickup_pager));
        dotHolder = (itemView.findViewById(R.id.pickup_pager_dotholder));
        background = itemView.findViewById(R.id.pickup_pager_background);
        mContext = context;
        childrenWithAccess = children;
    }

    @Override
    public void init(IPickupItem item) {
        final PickupPager pp = (PickupPager)item;
        // The listener captures the PickupPager from the first bind, so page changes keep going to
        // that item even if a different one is bound later.
        if(pageChangeListener == null){
            PickupChildPager adapter = new PickupChildPager(mContext,childrenWithAccess,false,0);
            pager.setAdapter(adapter);
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(final int p) {
                    pp.pageChanged(p);
                    // Moves the highlighted dot to the newly selected page.
                    ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, p, true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            pager.addOnPageChangeListener(pageChangeListener);
            // Marks the first dot because a newly set adapter starts on page 0.
            ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, 0, true);
        }
        // Runs on every bind, so the picture is set again each time the row is shown.
        background.setImageResource(ViewUtils.getBackgroundPicture());
    }


    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }
}
