/*
 * Binds one HolidayPeriod to a history list row. The row shows the period name, its start and end
 * dates, the deadline, the child's initials and picture, and an icon for complete or incomplete.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;

public class HolidayPeriodView extends HistoryItemView implements IDualTouch {
    public final Context mContext;

    public final TextView nameTV;
    public final TextView timeTV;
    public final TextView deadlineTV;
    public final RoundedNetworkImageView picture;
    public final ImageView statusIcon;


    /**
     * Looks up the row's widgets once, when the holder is created.
     */
    public HolidayPeriodView(View itemView, Context context) {
        super(itemView, context);
        mContext = context;
        nameTV = itemView.findViewById(R.id.history_holiday_period_item_name);
        timeTV = itemView.findViewById(R.id.history_holiday_period_item_time);
        deadlineTV = itemView.findViewById(R.id.history_holiday_period_item_deadline);
        picture = itemView.findViewById(R.id.history_holiday_period_item_picture);
        statusIcon = itemView.findViewById(R.id.history_holiday_period_item_status);
    }

    @Override
    public void init(ListItem item) {
            // The item must be a HolidayPeriod, or the cast throws ClassCastException.
            HolidayPeriod calendar = (HolidayPeriod) item;

            nameTV.setText(calendar.Name);

            // The start date omits the year and the end date includes it, producing text such as
            // "1.July - 14.July 2024". Month names follow the device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("d.MMMM");
            SimpleDateFormat yearFormat = new SimpleDateFormat("d.MMMM yyyy");
            timeTV.setText(format.format(calendar.HolidayStart) + " - " + yearFormat.format(calendar.HolidayEnd));
            deadlineTV.setText(yearFormat.format(calendar.Deadline));

            // relavantFor must identify a child known to the Profile, because the initials are
            // read from it straight away.
            Child child = Profile.getInstance().getChildById(calendar.relavantFor);
            picture.setInitials(child.getInitials());
        DebugLogger.loadImage(picture, child.profileImageUrl);

            // IsComplete chooses between the checked-in icon and the checked-out icon.
            if (calendar.IsComplete) {
                statusIcon.setImageResource(R.drawable.status_checkedin);
            } else {
                statusIcon.setImageResource(R.drawable.status_checkedout);
            }
    }

    @Override
    public RelativeLayout getMainContainer() {
        // Returns no containers and reports isSwipeable false, so this row has no swipe
        // backgrounds.
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }
}
