/*
 * Maps a push message type to a new fragment instance. Both playdate types share one screen, and
 * every type without its own case opens the feed.
 */
package dk.velberel.bnet.fcm;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fragments.BulletinFragment;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;
import dk.velberel.bnet.utils.SlideType;

/**
 * The screen a tapped push message opens: its own screen where the type has one, else the feed.
 */
public class NotificationFragmentHandler {

    public Fragment getFragmentFromType(CloudMessageType type) {
        // A null type throws NullPointerException here, because switching on an enum dereferences
        // it.
        switch (type) {
            case PlaydateInvitation:
            case PlaydateReply:
                return PlaydateFragment.newInstance();
            case Bulletin:
                return BulletinFragment.newInstance();
            case HolidayPeriod:
                return HolidayPeriodFragment.newInstance();
            case NewNemPost:
                // Opens the post box on its archive slide.
                return PostBoxFragment.newInstance(SlideType.ARCHIVE, 2);
            case ContactBook:
                return ContactBookChildListFragment.newInstance();
            default:
                return FeedFragment.newInstance();
        }
    }
}
