/*
 * Binds a RelayLog to a history row rooted in its own main container. init finds the child by
 * UserId for the initials, picture and display name, and chooses one of two texts from Allow. The
 * row can't be swiped, so its touch hooks are empty and every container getter returns the root.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.debug.log.DebugLogger;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.RelayLog;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.IDualTouch;

/**
 * History row of a child's relay log: the child and whether the log is allowed. It can't be
 * swiped.
 */
public class RelayLogItem extends HistoryItemView implements IDualTouch {

    public final RoundedNetworkImageView picture;
    public final TextView name;
    public final TextView allow;
    public final RelativeLayout main;

    public RelayLogItem(View itemView, Context context) {
        super(itemView, context);
        picture = itemView.findViewById(R.id.history_relaylog_picture);
        name = itemView.findViewById(R.id.history_relaylog_name);
        allow = itemView.findViewById(R.id.history_relaylog_allow);
        main = (RelativeLayout) itemView;
    }

    @Override
    public void init(ListItem item) {
        RelayLog relayLog = (RelayLog) item;
        // UserId must match a child in the profile, since the child's fields are read at once.
        Child child = Profile.getInstance().getChildById(relayLog.UserId);
        picture.setInitials(child.getInitials());
        DebugLogger.loadImage(picture, child.profileImageUrl);
        name.setText(child.getDisplayName());
        // Allow picks the allowed or not-allowed text.
        allow.setText(relayLog.Allow ? R.string.relaylog_allowed : R.string.relaylog_not_allowed);
    }

    @Override
    public boolean isSwipeable() {
        // Gives swipe flags of 0 in SimpleItemTouchHelperCallback.
        return false;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // With no separate background, both directions return the root.
        return main;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return main;
    }
}
