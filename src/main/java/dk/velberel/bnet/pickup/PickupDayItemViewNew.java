/*
 * Binds one day of a pickup schedule into a list row. init casts the item to PickupDay and fills
 * the pickup-person, weekday/time and date texts, then toggles the swipe hint, arrow and absence
 * icon and enables the row only on weekdays. The swipe accessors hand out the main container and
 * one shared background layout, and isSwipeable allows a swipe only on override days. init sets
 * pickupDay, and isSwipeable reads it, so init must run first. setCurrentChild must be called
 * before init for self-leave days, because init reads the child's display name.
 */
package dk.velberel.bnet.pickup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.pickup.AttendanceManager;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.pickup.models.IPickupItem;
import dk.velberel.bnet.pickup.models.PickupDay;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;

import java.util.Calendar;

public class PickupDayItemViewNew extends PickupRowItem implements ItemTouchHelperViewHolder {
    public final TextView mWeekDate;
    public final TextView mPickupPerson;
    public final TextView mPickupTime;
    public final Context mContext;
    public final RelativeLayout mMain;
    public final RelativeLayout mBackground;
    public final View mSwipeHint;
    public final ImageView mArrow;
    public PickupDay pickupDay;
    public Child currentChild;
    public ImageView iconAbsence;


    public PickupDayItemViewNew(View itemView, final Context context) {
        super(itemView,context);

        this.mWeekDate = itemView.findViewById(R.id.pickup_row_item_week_date);
        this.mPickupPerson = itemView.findViewById(R.id.pickup_row_item_pickup_person);
        this.mPickupTime = itemView.findViewById(R.id.pickup_row_item_pickup_time);
        this.mContext = context;
        this.mMain = itemView.findViewById(R.id.pickup_row_item_week_main);

        this.mBackground = itemView.findViewById(R.id.pickup_row_item_week_delete);
        this.mSwipeHint = itemView.findViewById(R.id.pickup_row_swipe_help);
        this.mArrow = itemView.findViewById(R.id.pickup_row_item_day_arrow);
        this.iconAbsence = itemView.findViewById(R.id.pickup_row_item_absence_icon);
    }

    /**
     * Returns the text before the first space, e.g. "Anna Marie Hansen" gives "Anna". A name
     * without spaces is returned whole, and a name starting with a space gives an empty string.
     */
    private String getFirstName(String name){
        return name.split(" ")[0];
    }

    /**
     * The icon is hidden first so that a recycled row never keeps an icon from an earlier day. It
     * is shown again only when AttendanceManager returns a drawable for this date.
     */
    private void handleAbsenceIcon(){
        iconAbsence.setVisibility(View.GONE);
        if(pickupDay.getDate() != null){
            AttendanceManager manager = AttendanceManager.Companion.getInstance();
            Drawable absenceIcon = manager.getDayStateIcon(pickupDay.getDate(), mContext);
            if(absenceIcon != null){
                iconAbsence.setVisibility(View.VISIBLE);
                iconAbsence.setImageDrawable(absenceIcon);
            }
        }
    }

    @Override
    public void init(IPickupItem item) {
        // The adapter must bind only PickupDay items to this holder, or the cast throws
        // ClassCastException.
        pickupDay = ((PickupDay) item);

        mArrow.setVisibility(View.GONE);
        mSwipeHint.setVisibility(View.GONE);



        mPickupPerson.setText("");

        // Upper-cases the first letter of the day name, e.g. "monday" becomes "Monday". An empty
        // day string would throw here.
        String dayName = pickupDay.getDay().substring(0, 1).toUpperCase() + pickupDay.getDay().substring(1);
        String asterisk = "";
        // Override days get a trailing "*" on the person text and a visible swipe hint. Other days
        // keep the hint INVISIBLE, so it still takes up its space.
        int hintVisibility = View.INVISIBLE;
        if (pickupDay.isOverride()) {
            asterisk = "*";
            hintVisibility = View.VISIBLE;
        }


        mSwipeHint.setVisibility(hintVisibility);

        // The person text is assigned in priority order, and each later match replaces the earlier
        // one. It starts as the picker's first name or the no-pickup fallback, then a self-leave
        // type, Bus or None can override it.
        if (pickupDay.getPicker() != null && pickupDay.getPicker().Name != null) {
            String name = pickupDay.getPicker().Name.isEmpty() ? mContext.getResources().getString(R.string.schedule_days_no_pickup_person) : getFirstName(pickupDay.getPicker().Name);
            mPickupPerson.setText(name+asterisk);
        } else {
            String name = mContext.getResources().getString(R.string.schedule_days_no_pickup_person);
            mPickupPerson.setText(name+asterisk);
        }
        if (pickupDay.getPickupType() == ScheduleDays.PickupType.CanLeaveBy || pickupDay.getPickupType() == ScheduleDays.PickupType.MustLeaveBy) {
            // Self-leave types show the child's own first name, so currentChild must already be
            // set.
            String name = getFirstName(currentChild.getDisplayName());
            mPickupPerson.setText(name+asterisk);
        }
        // Unlike the default branch, Bus shows the picker's full name after the bus label.
        if(pickupDay.getPickupType() == ScheduleDays.PickupType.Bus && pickupDay.getPicker() != null){
            mPickupPerson.setText(mContext.getResources().getString(R.string.attendance_pickup_person_bus) +" - "+ pickupDay.getPicker().Name + asterisk);
        }

        if(pickupDay.getPickupType() == ScheduleDays.PickupType.None){
            mPickupPerson.setText(mContext.getString(R.string.attendance_pickup_person_none) + asterisk);
        }

        // With both a picker and a calendar this becomes, e.g., "Monday | " plus the pickup
        // string. Otherwise only the day name is shown.
        String pickupTimeText = dayName;
        if (pickupDay.getPicker() != null && pickupDay.getCalendar() != null) {
            pickupTimeText = pickupTimeText + " | " + pickupDay.getPickupString(mContext);
            mArrow.setVisibility(View.VISIBLE);
        }
        mPickupTime.setText(pickupTimeText);

        // Spaces become line breaks, so a two-word month string takes two lines.
        mWeekDate.setText(pickupDay.getMonthString().replaceAll(" ", "\n"));

       // Weekend days are shown disabled
       if(pickupDay.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || pickupDay.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            // This check reads getCalendar() without a null test, so every bound day needs a
            // calendar. On weekdays the arrow is shown even when the picker or calendar check
            // above left it hidden.
            itemView.setEnabled(false);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            mArrow.setVisibility(View.GONE);
        }else{
            itemView.setEnabled(true);
            mArrow.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Runs last because it only touches the absence icon and needs pickupDay already set.
        handleAbsenceIcon();
    }

    @Override
    public void onItemClear() {
        // Snaps the row back after a swipe and collapses the background to zero width at the main
        // row's height.
        mMain.setTranslationX(0f);

        mBackground.setLayoutParams(new RelativeLayout.LayoutParams(0, mMain.getHeight()));
    }

    @Override
    public void onItemSelected() {
    }
    private void initAsOverriden() {

    }

    @Override
    public RelativeLayout getMainContainer() {
        return mMain;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return mBackground;
    }

    /**
     * The negative and positive swipe directions share one background layout.
     */
    @Override
    public RelativeLayout getPositiveBackground() {
        return mBackground;
    }

    @Override
    public boolean isSwipeable() {
        // Only override days can be swiped away.
        return pickupDay.isOverride();
    }


    public void setCurrentChild(Child currentChild) {
        this.currentChild = currentChild;
    }
}
