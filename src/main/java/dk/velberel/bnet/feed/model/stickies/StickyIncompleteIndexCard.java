/*
 * Sticky notice for a child's incomplete index card; a tap builds an index card fragment for the
 * child whose id is in ChildId.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.indexcard.DynamicIndexCardFragment;

/**
 * A child's index card lacks information; a tap opens the index card.
 */
public class StickyIncompleteIndexCard extends StickyFeedItem {
    /**
     * Id of the child whose card is incomplete; as an int it is 0 when never set, and that value
     * is passed on as it stands.
     */
    public int ChildId;

    @Override
    public Fragment getFragment(Context context) {
        DynamicIndexCardFragment fragment = new DynamicIndexCardFragment();
        // init runs before the fragment is returned, so the fragment has its child before it is
        // shown.
        fragment.init(ChildId);
        return fragment;
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_index_card;
    }
}
