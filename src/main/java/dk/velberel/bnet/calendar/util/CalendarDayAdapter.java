/*
 * Feeds a RecyclerView from a list of BaseCalendarItem, choosing a row layout and a matching
 * BaseItemView subclass from each item's CalendarItemType. getItemViewType encodes the type as its
 * enum ordinal. onCreateViewHolder turns that number back into the enum to pick the layout and the
 * holder, and onBindViewHolder hands the item to the holder and wires the click listener. The list
 * given to the constructor is used in place, so the public mutators also change the caller's list.
 */
package dk.velberel.bnet.calendar.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.AbsenceItemView;
import dk.velberel.bnet.calendar.itemviews.ActivityItemView;
import dk.velberel.bnet.calendar.itemviews.CalendarDayItemView;
import dk.velberel.bnet.calendar.itemviews.CheckinStatusItemView;
import dk.velberel.bnet.calendar.itemviews.ConferenceItemView;
import dk.velberel.bnet.calendar.itemviews.DailyMessageItemView;
import dk.velberel.bnet.calendar.itemviews.DiaryItemView;
import dk.velberel.bnet.calendar.itemviews.HealthStatusItemView;
import dk.velberel.bnet.calendar.itemviews.InstitutionHolidayItemView;
import dk.velberel.bnet.calendar.itemviews.InvitationItemView;
import dk.velberel.bnet.calendar.itemviews.MealplanItemView;
import dk.velberel.bnet.calendar.itemviews.PlaydateItemView;
import dk.velberel.bnet.calendar.itemviews.SectionHeaderItemView;
import dk.velberel.bnet.calendar.itemviews.SleepRegistrationItemView;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperAdapter;
import dk.velberel.bnet.utils.Converter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CalendarDayAdapter extends RecyclerView.Adapter<BaseItemView> implements ItemTouchHelperAdapter {

    public final Context mContext;
    /**
     * Held by reference rather than copied; it is re-sorted only by addItems.
     */
    public List<BaseCalendarItem> mDataset;
    public OnItemClick mListener;



    //region Initializers
    public CalendarDayAdapter(List<BaseCalendarItem> mDataset, Context context) {
        this.mDataset = mDataset;
        this.mContext = context;
    }
    //endregion

    //region Helpers for UI and data management
    private int getLayout(int viewType) {
        // viewType is the ordinal produced by getItemViewType, so values()[viewType] recovers the
        // item's type; for example Diary has ordinal 2 and gets the icon-title row. Several types
        // share the same few row layouts, and SectionHeader and the day-separator type Unknown
        // both use the day row.
        switch (CalendarItemType.values()[viewType]) {
            case Activity: return R.layout.calendar_item_row_date_title;
            case Invitation: return R.layout.calendar_item_row_date_title;
            case Diary:
                return R.layout.calendar_item_row_icon_title;
            case MealPlan:
                return R.layout.calendar_item_row_icon_title;
            case Absence:
                return   R.layout.calendar_item_row_icon_title;
            case Playdate:
                return   R.layout.calendar_item_row_date_title;
            case SleepRegistration:
                return   R.layout.calendar_item_row_date_title;
            case CheckinStatus:
                return   R.layout.calendar_item_row_date_title;
            case ParentDialog:
                return   R.layout.calendar_item_row_date_title;
            case DailyMessage:
                return   R.layout.calendar_item_row_icon_title;
            case HealthStatus:
                return R.layout.calendar_item_row_date_icon_title;
            case SectionHeader:
                return R.layout.calendar_day_item_row;
            case InstitutionHoliday:
                return R.layout.calendar_item_row_icon_title;
            case WorkHours:
                return 0;
            case Unknown: return R.layout.calendar_day_item_row;
        }
        return 0;
    }

    private BaseItemView getView(int viewType, View v) {
        // Decodes viewType the same way as getLayout, so each holder class here must suit the
        // layout picked there; Unknown, the type given to CalendarDayItem, gets a
        // CalendarDayItemView.
        switch (CalendarItemType.values()[viewType]) {
            case Activity: return new ActivityItemView(v, this.mContext);
            case Invitation: return new InvitationItemView(v, this.mContext);
            case Diary:
                return new DiaryItemView(v, this.mContext);
            case MealPlan:
                return new MealplanItemView(v, this.mContext);
            case Absence:
                return new AbsenceItemView(v, this.mContext);
            case DailyMessage:
                return new DailyMessageItemView(v, this.mContext);
            case Playdate:
                return new PlaydateItemView(v, this.mContext);
            case SleepRegistration:
                return new SleepRegistrationItemView(v, this.mContext);
            case HealthStatus:
                return new HealthStatusItemView(v, this.mContext);
            case SectionHeader:
                return new SectionHeaderItemView(v, this.mContext);
            case InstitutionHoliday:
                return new InstitutionHolidayItemView(v, this.mContext);
            case CheckinStatus:
                return new CheckinStatusItemView(v, this.mContext);
            case WorkHours:
                return null;
            case ParentDialog:
                return new ConferenceItemView(v, this.mContext);
            case Unknown: return new CalendarDayItemView(v, this.mContext);
        }
        return null;
    }
    //endregion

    //region Overrides
    @Override
    public BaseItemView onCreateViewHolder(ViewGroup parent, final int viewType) {
        // create a new view
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(getLayout(viewType), parent, false);

        // Inflating with the parent but without attaching lets the RecyclerView supply its own
        // LayoutParams, which is what makes this cast work; each row then gets a 20 dp bottom
        // margin converted to pixels.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(),20));

        v.setLayoutParams(layoutParams);

        return getView(viewType, v);
    }

    @Override
    public void onBindViewHolder(final BaseItemView holder, final int position) {
        // The holder fills its views from the item at this position.
        holder.init(getItem(position));
        // A new listener is set on every bind, replacing the one left on a recycled holder, and it
        // reports the position passed to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setOnItemClickedListener has supplied a non-null
                // listener.
                if (mListener != null) {
                    mListener.itemClicked(holder, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, so the RecyclerView only reuses holders between items
        // of the same CalendarItemType.
        return mDataset.get(position).itemType.ordinal();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Implements ItemTouchHelperAdapter
    @Override
    public void onItemDismiss(int position) {

    }
    //endregion

    //region Public methods
    public void addItems(Collection<BaseCalendarItem> toAdd) {

        // New items are appended and the whole list is re-sorted by the items' natural ordering,
        // which Collections.sort needs BaseCalendarItem to provide; unlike clear and
        // removeItemAtPosition, this method does not call notifyDataSetChanged.
        mDataset.addAll(toAdd);
        Collections.sort(mDataset);
    }

    public void clear() {
        mDataset.clear();
        // The item count has just dropped to zero, so every shown row has to be redrawn.
        notifyDataSetChanged();
    }

    public BaseCalendarItem getItem(int position) {
        return mDataset.get(position);
    }

    public void removeItemAtPosition(int position) {
        // Uses the index form of List.remove, which shifts later items down by one; the full
        // notify rebinds those rows so they get their new positions.
        mDataset.remove(position);
        notifyDataSetChanged();
    }

    //endregion

    //region Event handling
    public void setOnItemClickedListener(OnItemClick listener) {
        this.mListener = listener;
    }

    /**
     * Receives the clicked holder and the position that row had when it was last bound.
     */
    public interface OnItemClick {
        void itemClicked(BaseItemView view, int position);
    }
    //endregion
}
