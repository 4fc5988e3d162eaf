/*
 * Row view for one week of a rolling schedule, showing the week's title and highlighting it when
 * it is the week now in effect. init counts the weeks from the schedule's start to today and takes
 * the remainder by the cycle length to find which row is current. PickupRollingTouchHelperCallback
 * moves the main container and resizes the background during swipes, and resetView puts both back.
 */
package dk.velberel.bnet.pickup.models;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fragments.pickup.PickupRollingFragment;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.Calendar;

public class ScheduleWeekItem extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public final TextView title;
    public final TextView current;
    public final ImageView drag;
    public final ImageView arrow;
    public final RelativeLayout background;
    public final RelativeLayout main;
    public final Context mContext;

    public int totalWeeks;

    public ScheduleWeekItem(View itemView, Context context) {
        super(itemView);

        this.mContext = context;
        this.title = itemView.findViewById(R.id.rolling_week_title);
        this.current = itemView.findViewById(R.id.rolling_week_current);
        this.drag = itemView.findViewById(R.id.rolling_week_drag);
        this.arrow = itemView.findViewById(R.id.rolling_week_item_arrow);
        this.main = itemView.findViewById(R.id.rolling_week_main);
        this.background = itemView.findViewById(R.id.rolling_week_background);
    }

    public View getBackground() {
        return background;
    }

    public View getMainContainer() {
        return main;
    }

    public void init(final ScheduleWeeks week, final Schedule schedule, int totalWeeks, PickupRollingFragment.OnStartDragListener startDrag, final int position) {
        // With contract hours the drag handle is hidden and an arrow is shown, and the title gets
        // a left-align rule on its existing layout params.
        if (Config.hasContractHours) {
            drag.setVisibility(View.INVISIBLE);
            arrow.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        final Calendar today = Calendar.getInstance(Config.locale);
        final Calendar fromDate = Calendar.getInstance(Config.locale);
        fromDate.setTime(schedule.RecurringAttendance.FromDate);

        // Both dates are moved to the first day of their week, so the week count compares the same
        // weekday on each side.
        today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
        fromDate.set(Calendar.DAY_OF_WEEK, fromDate.getFirstDayOfWeek());

        int calcWeeks = ViewUtils.getWeeksBetween(fromDate.getTime(), today.getTime());
        // The cycle index is the week count modulo totalWeeks; e.g. 7 weeks since the start in a
        // 3-week cycle gives 1, so the row at position 1 is current. A totalWeeks of 0 throws
        // ArithmeticException.
        boolean currentWeek = (calcWeeks % totalWeeks) == position;

        this.title.setText(week.Title);

        if (currentWeek) {
            // The string resource is a format pattern that receives today's week number.
            final String currentNumber = String.format(mContext.getString(R.string.attendance_pickup_schedule_week_current_number), today.get(Calendar.WEEK_OF_YEAR));

            current.setText(currentNumber);
            this.current.setVisibility(View.VISIBLE);

            this.title.setTextColor(mContext.getResources().getColor(R.color.main));
            current.setTextColor(mContext.getResources().getColor(R.color.main));
        } else {
            this.current.setVisibility(View.INVISIBLE);

            this.title.setTextColor(mContext.getResources().getColor(android.R.color.black));
            current.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
        resetView();
    }

    /**
     * Moves the main container back and shrinks the background to zero width, undoing the swipe
     * drawing; runs from onItemClear and from the touch callback's clearView.
     */
    public void resetView() {
        main.setTranslationX(0);
        background.setLayoutParams(new RelativeLayout.LayoutParams(0, main.getHeight()));
    }
}
