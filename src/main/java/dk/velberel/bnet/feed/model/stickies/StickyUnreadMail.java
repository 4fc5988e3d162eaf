package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.utils.SlideType;

/**
 * Made by the app from the unread mail count; a tap opens the inbox.
 */
public class StickyUnreadMail extends StickyFeedItem {
    public int MailCount;

    public StickyUnreadMail(int mailCount) {
        stickyType = StickyType.UnreadMail;
        MailCount = mailCount;
    }

    @Override
    public Fragment getFragment(Context context) {
        return PostBoxFragment.newInstance(SlideType.ARCHIVE, 2);
    }

    @Override
    public String getStickyString(Context context) {
        return context.getResources().getQuantityString(R.plurals.sticky_unread_mail, MailCount, MailCount);
    }

    @Override
    public String getDetails(Context context) {
        return context.getString(R.string.sticky_unread_mail_details);
    }

    @Override
    public String getDetailsSecond(Context context) {
        return null;
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.nav_besked;
    }
}
