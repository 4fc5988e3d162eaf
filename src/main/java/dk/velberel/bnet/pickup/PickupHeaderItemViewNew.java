/*
 * Binds a week header row: a week label with its number, and a name taken either from the header
 * item or from the child's profile. Every swipe accessor returns null and isSwipeable returns
 * false, so header rows never take part in swiping.
 */
package dk.velberel.bnet.pickup;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.models.IPickupItem;
import dk.velberel.bnet.pickup.models.PickupWeekHeader;

public class PickupHeaderItemViewNew extends PickupRowItem {
    public final TextView mWeek;
    public final TextView mName;
    public final Context mContext;

    public PickupHeaderItemViewNew(View itemView, Context context) {
        super(itemView,context);
        this.mWeek = itemView.findViewById(R.id.pickup_row_item_header_week);
        this.mName = itemView.findViewById(R.id.pickup_row_item_header_name);
        this.mContext = context;
    }

    @Override
    public void init(IPickupItem item) {
        // Joins the localized label and the number with a space, e.g. "Week" and 12 give "Week
        // 12".
        String week = mContext.getResources().getString(R.string.week) + " " + ((PickupWeekHeader) item).getWeekNumber();
        mWeek.setText(week);
        if (Config.role_has_attendance_rolling_week) { //Show the header name instead of the child's name if a rolling schedule is possible
            mName.setText(((PickupWeekHeader) item).getName());
        } else {
            // Looks up the child by id in the Profile singleton. An unknown id clears the name so
            // that a recycled row shows no stale text.
            Child child = Profile.getInstance().getChildById(((PickupWeekHeader) item).getCurrentChildId());

            if (child != null) {
                mName.setText(child.displayName);
            } else {
                mName.setText("");
            }
        }
    }

    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        // Headers cannot be swiped, which matches the null containers above.
        return false;
    }
}
