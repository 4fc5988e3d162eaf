/*
 * Top row of the feed: a pager whose dot row counts one more than the number of children, plus a
 * background picture. Page changes are passed up to the onFilterSwitch owner with the selected
 * child and the old and new positions, and camera taps are passed up with their child. init builds
 * all of this once per view instance and ignores later calls, so the same view never picks up a
 * changed child list.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.FeedMetaPagerAdapter;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.utils.ViewUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MetaFeedView extends FeedView implements OnChildPagerItemClickListener {

    public final LayoutInflater inflater;
    public final ImageView cniv;
    public final LinearLayout calendarHolder;
    public final FeedCalendarView fcv;
    public final ViewPager pager;
    public final LinearLayout dotHolder;

    public final onFilterSwitch filterSwitch;

    public int currentItem = 0;
    public final Context mContext;

    public FeedMetaPagerAdapter feedPagerAdapter;

    /**
     * Guards init, so the adapter and the page listener are created only once for this view.
     */
    public boolean hasBeenInit = false;

    public MetaFeedView(View view, Context c, onFilterSwitch fc) {
        super(view);

        inflater = (LayoutInflater) view.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        cniv = view.findViewById(R.id.feed_meta_pager_background);
        calendarHolder = view.findViewById(R.id.feed_meta_calendar_holder);
        fcv = view.findViewById(R.id.feed_meta_calendar_popup);
        pager = view.findViewById(R.id.pickup_pager);
        dotHolder = view.findViewById(R.id.feed_meta_dotholder);

        mContext = c;

        filterSwitch = fc;

    }

    /**
     * Forwards to the adapter once init has created it; before that it does nothing.
     */
    public void checkStatus() {
        if (feedPagerAdapter != null) {
            feedPagerAdapter.checkStatus(mContext);
        }
    }

    @Override
    public void init(FeedItem fi) {
        if (hasBeenInit) {
            return;
        }

        final MetaFeedItem mfi = (MetaFeedItem) fi;

        cniv.setImageResource(ViewUtils.getBackgroundPicture());

        feedPagerAdapter = new FeedMetaPagerAdapter(mContext, mfi.children);
        feedPagerAdapter.setPageClickListner(this);

        // The dot count is the number of children plus one. With exactly one child, changeDot gets
        // false as its last argument.
        final int size = mfi.children.size() + 1;

        pager.setAdapter(feedPagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old position is saved before currentItem changes, so the owner gets both
                // ends of the move.
                int oldPosition = currentItem;
                currentItem = position;
                String msg = "onPageSelected " + position;
                ViewUtils.changeDot(size, dotHolder, position, mfi.children.size() == 1 ? false : true);

                filterSwitch.filterSwitch(feedPagerAdapter.getItemAtPosition(position), oldPosition, currentItem);

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Draws the dots once at startup for currentItem, which is 0 on first init, since
        // onPageSelected fires only on later changes.
        ViewUtils.changeDot(size, dotHolder, currentItem, mfi.children.size() == 1 ? false : true);

        hasBeenInit = true;
    }

    @Override
    public void selectPage(@Nullable Child child, int position) {
        // Moving the pager this way fires onPageSelected when the position differs, which redraws
        // the dots and notifies the owner.
        pager.setCurrentItem(position);
    }

    @Override
    public void onCreatedProfileImage(@NotNull Child child) {
        filterSwitch.cameraButtonPressed(child);
    }

    public interface onFilterSwitch {
        void cameraButtonPressed(Child c);

        void filterSwitch(Child c, int from, int to);
    }
}
