/*
 * Sticky notice for unread mail; the constructor sets the count and the sticky type, and the count
 * also picks the wording of the heading.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.utils.SlideType;

/**
 * The parent has unread mail; a tap opens the inbox.
 */
public class StickyUnreadMail extends StickyFeedItem {
    public int mailCount;

    public StickyUnreadMail(int mailCount) {
        this.mailCount = mailCount;
        // Set here because this sticky is made in code, while the other stickies get their type
        // from the StickyType field.
        stickyType = StickyType.UnreadMail;
    }

    @Override
    public Fragment getFragment(Context context) {
        // The inbox, as the drawer's nav_inbox opens it.
        return PostBoxFragment.newInstance(SlideType.ARCHIVE, 2);
    }

    @Override
    public String getStickyString(Context context) {
        // mailCount both selects the plural form and fills the placeholder; for example, a count
        // of 3 picks the quantity form for 3 and inserts 3.
        return context.getResources().getQuantityString(R.plurals.sticky_unread_mail, mailCount, mailCount);
    }

    @Override
    public String getDetails(Context context) {
        // Fixed details text, so the teaser from the base class is never shown for this sticky.
        return context.getString(R.string.sticky_unread_mail_details);
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.nav_besked;
    }
}
