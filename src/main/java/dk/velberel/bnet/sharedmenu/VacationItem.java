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
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.IDualTouch;

/**
 * History row of a child's vacation: picture, the days and the comment. Swiping it away deletes
 * the vacation.
 */
public class VacationItem extends HistoryItemView implements IDualTouch {

    public Vacation vacation;
    public final RoundedNetworkImageView picture;
    public final TextView time;
    public final TextView comment;
    public final RelativeLayout main;
    public final RelativeLayout negative;
    public final RelativeLayout positive;

    public VacationItem(View itemView, Context context) {
        super(itemView, context);
        picture = itemView.findViewById(R.id.history_vacation_picture);
        time = itemView.findViewById(R.id.history_vacation_time);
        comment = itemView.findViewById(R.id.history_vacation_comment);
        // main slides over the two backgrounds, which are separate views in the same row.
        main = itemView.findViewById(R.id.history_vacation_main);
        negative = itemView.findViewById(R.id.history_vacation_negative_background);
        positive = itemView.findViewById(R.id.history_vacation_positive_background);
    }

    @Override
    public void init(ListItem item) {
        vacation = (Vacation) item;
        // The picture shows the child the vacation belongs to (UserId).
        Child child = Profile.getInstance().getChildById(vacation.UserId);
        picture.setInitials(child.getInitials());
        DebugLogger.loadImage(picture, child.profileImageUrl);
        // Both ends are days only, e.g. "1. July - 14. July"; month names follow the device's
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM");
        time.setText(dateFormat.format(vacation.FirstAbsentDay) + " - " + dateFormat.format(vacation.LastAbsentDay));
        comment.setText(vacation.Comment);
    }

    @Override
    public boolean isSwipeable() {
        // Swipeable once init has set the vacation; there is no cancelled state to check.
        return vacation != null;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
        // Hides both backgrounds and puts the sliding part back at rest, undoing onChildDraw's
        // translation.
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        main.setTranslationX(0f);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // Showing one background hides the other, so only one lies under the row at a time.
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.VISIBLE);
        return positive;
    }
}
