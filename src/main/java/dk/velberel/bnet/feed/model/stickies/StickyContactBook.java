package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;

/**
 * There is news in the contact book; a tap opens it.
 */
public class StickyContactBook extends StickyFeedItem {
    @Override
    public Fragment getFragment(Context context) {
        // Opens the contact book's child list, where the parent picks the child.
        return ContactBookChildListFragment.newInstance();
    }

    @Override
    public int getImageResource(Context context) {
        // Shares the mail icon with StickyUnreadMail.
        return R.drawable.nav_besked;
    }
}
