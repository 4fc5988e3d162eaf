/*
 * A view holder over a history row. The constructor finds the row's parts once, and init binds an
 * invitation to them. A swipe callback such as SimpleItemTouchHelperCallback moves main and asks
 * for a background to show beneath it. Asking for either background makes that one visible and
 * hides the other, so the request itself switches what lies under the row. onItemClear hides both
 * backgrounds and puts main back at offset zero.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import common.util.debug.log.DebugLogger;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.IDualTouch;

/**
 * History row of a playdate invitation, for the child it was loaded for: the host child, the time
 * and the description. Swiped one way it declines (or cancels, for the host), the other way it
 * accepts; a cancelled invitation can't be swiped.
 */
public class PlaydateView extends HistoryItemView implements IDualTouch {

    /**
     * Null until init runs; isSwipeable treats null as not swipeable.
     */
    public PlaydateInvitation invitation;
    public final RoundedNetworkImageView picture;
    public final TextView host;
    public final TextView time;
    public final TextView description;
    public final RelativeLayout main;
    public final RelativeLayout negative;
    public final RelativeLayout positive;

    public PlaydateView(View itemView, Context context) {
        super(itemView, context);
        picture = itemView.findViewById(R.id.history_playdate_picture);
        host = itemView.findViewById(R.id.history_playdate_host);
        time = itemView.findViewById(R.id.history_playdate_time);
        description = itemView.findViewById(R.id.history_playdate_description);
        main = itemView.findViewById(R.id.history_playdate_main);
        negative = itemView.findViewById(R.id.history_playdate_negative_background);
        positive = itemView.findViewById(R.id.history_playdate_positive_background);
    }

    @Override
    public void init(ListItem item) {
        invitation = (PlaydateInvitation) item;
        // The picture and initials come from the child in relavantFor, while the host text comes
        // from HostChildId.Name.
        Child child = Profile.getInstance().getChildById(invitation.relavantFor);
        picture.setInitials(child.getInitials());
        DebugLogger.loadImage(picture, child.profileImageUrl);
        host.setText(invitation.HostChildId.Name);
        // Both formats use the default locale. The line shows the start's day, month name and
        // time, then only the end's time; an invitation from 14:00 to 16:30 ends in "14:00 -
        // 16:30". The end's day is not shown.
        SimpleDateFormat dayFormat = new SimpleDateFormat("d. MMMM HH:mm");
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        time.setText(dayFormat.format(invitation.DateFrom) + " - " + hourFormat.format(invitation.DateTo));
        description.setText(invitation.Description);
    }

    @Override
    public boolean isSwipeable() {
        // A false result makes SimpleItemTouchHelperCallback give this row no swipe direction.
        return invitation != null && !invitation.Canceled;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        // Undoes the translation that onChildDraw set while swiping.
        main.setTranslationX(0f);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // Asking for this background hides the positive one, so only one of the two is ever left
        // visible.
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        // Mirrors getNegativeBackground: the positive background shows and the negative one hides.
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.VISIBLE);
        return positive;
    }
}
