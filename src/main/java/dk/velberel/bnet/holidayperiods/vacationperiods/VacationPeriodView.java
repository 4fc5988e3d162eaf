/*
 * Binds one VacationPeriod to a history list row. The date range is taken from the period's day
 * list, and LastEditDate is shown in the deadline field. The row also shows the child's initials
 * and network picture, and an icon for complete or incomplete. The row cannot be swiped.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;

public class VacationPeriodView extends HistoryItemView implements IDualTouch {

    public final Context mContext;
    public final TextView nameTV;
    public final TextView timeTV;
    public final TextView deadlineTV;
    public final RoundedNetworkImageView picture;
    public final ImageView statusIcon;

    public VacationPeriodView(View itemView, Context context) {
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
        // The item must be a VacationPeriod, or the cast throws ClassCastException.
        VacationPeriod calendar = (VacationPeriod) item;

        nameTV.setText(calendar.VacationPeriodName);

        SimpleDateFormat format = new SimpleDateFormat("d.MMMM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("d.MMMM yyyy");
        // Days must hold at least one entry, since both its first and last dates are read. With a
        // single day, the range starts and ends on the same date, and only the end date shows the
        // year.
        timeTV.setText(format.format(calendar.Days.get(0).date) + " - " + yearFormat.format(calendar.Days.get(calendar.Days.size()-1).date));
        deadlineTV.setText(yearFormat.format(calendar.LastEditDate));

        // ChildId must identify a child known to the Profile, because its initials are read
        // straight away.
        Child child = Profile.getInstance().getChildById(calendar.ChildId);
        picture.setInitials(child.getInitials());
        // The picture is loaded through the shared Volley ImageLoader from the child's profile
        // image URL.
        picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());

        // IsComplete() chooses between the checked-in icon and the checked-out icon.
        if (calendar.IsComplete()) {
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
