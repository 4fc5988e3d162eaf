/*
 * Adjusts the badge counts cached on the Profile singleton. One method zeroes the unread messages
 * of a child, and the other lowers the inbox count by one. Both return without change when no
 * counts are loaded.
 */
package dk.velberel.bnet.badges;

import dk.velberel.bnet.models.profile.ChildBadgeCountModel;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;

public class BadgeHelper {

    public static void removeBadgeCountFromChildMessage(int childId) {
        ParentBadgeCountModel pbc = Profile.getInstance().getBadgeCounts();
        if (pbc == null) {
            return;
        }

        for (ChildBadgeCountModel child : pbc.getChildren()) {
            // Every child entry whose id matches is zeroed, not only the first one.
            if (child.getChildObjectId() == childId) {
                child.setUnreadMessagesCount(0);
            }
        }
    }

    public static void removeBadgeCountFromInbox() {
        ParentBadgeCountModel pbc = Profile.getInstance().getBadgeCounts();
        if (pbc == null) {
            return;
        }

        pbc.setUnreadNemPostCount(pbc.getUnreadNemPostCount() - 1);
    }

}
