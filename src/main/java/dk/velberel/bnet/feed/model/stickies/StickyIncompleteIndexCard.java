package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.indexcard.DynamicIndexCardFragment;

/**
 * The index card of a child lacks information; a tap opens the child's index card.
 */
public class StickyIncompleteIndexCard extends StickyFeedItem {
    public int ChildId;

    @Override
    public Fragment getFragment(Context context) {
        DynamicIndexCardFragment fragment = new DynamicIndexCardFragment();
        fragment.init(ChildId);
        return fragment;
    }

    @Override
    public String getStickyString(Context context) {
        return context.getString(R.string.sticky_indexcard_title);
    }

    @Override
    public String getDetails(Context context) {
        return getChildName(ChildId);
    }

    @Override
    public String getDetailsSecond(Context context) {
        return context.getString(R.string.sticky_indexcard_details);
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_index_card;
    }
}
