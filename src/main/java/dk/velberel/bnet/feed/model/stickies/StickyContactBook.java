package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;

/**
 * New messages in a child's contact book; a tap opens the contact book.
 */
public class StickyContactBook extends StickyFeedItem {
    public int ChildId;

    @Override
    public Fragment getFragment(Context context) {
        return ContactBookChildListFragment.newInstance();
    }

    @Override
    public String getStickyString(Context context) {
        return context.getString(R.string.sticky_contact_book_title);
    }

    @Override
    public String getDetails(Context context) {
        return getChildName(ChildId);
    }

    @Override
    public String getDetailsSecond(Context context) {
        return null;
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_contact_book;
    }
}
