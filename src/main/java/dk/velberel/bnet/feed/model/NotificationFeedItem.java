/*
 * Generic notification item whose only subtype is a playdate, carrying both children's names, a
 * time span and whether it has been answered; it reports the Notification type and opens a
 * playdate screen.
 */
package dk.velberel.bnet.feed.model;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.fragments.PlaydateFragment;

import java.io.Serializable;
import java.util.Date;

/**
 * GENERIC NOTIFICATION
 */

public class NotificationFeedItem extends FeedItem implements Serializable {

    public NotificationItemType NotificationType;
    public String InviteeChildName;
    public String HostChildName;
    public boolean Host;
    public Date DateFrom;
    public Date DateTo;
    public boolean HasAnswered;

    /**
     * Returns a constant rather than reading the feedType field, so the result does not depend on
     * how the object was built.
     */
    @Override
    public FeedItemType getFeedType() {
        return FeedItemType.Notification;
    }

    /**
     * Returns a new PlaydateFragment whatever NotificationType holds.
     */
    public Fragment getFragment() {
        return PlaydateFragment.newInstance();
    }

    public enum NotificationItemType {
        Playdate
    }

}
