/*
 * Shows a child's care requirements as a scrolling list in which each calendar week starts with a
 * header row followed by that week's day rows. The constructor builds that mixed list once. Each
 * header's initial choice comes from the days of its week. Afterwards, methods edit day types and
 * dates in place. getCareRequirements turns the day rows back into AddCareRequirements, using the
 * child's institution opening hours from the app cache. Headers and days share the one mDataset
 * list, so positions passed in always count header rows as well.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.holidayperiods.holidayperiods.CareRequirements.PeriodType;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HolidayPeriodAdapter extends RecyclerView.Adapter<CareRequirementsAbstract> {

    /**
     * Holds headers and days in display order; both view-type lookup and binding index into it.
     */
    public List<ICareRequirementsItem> mDataset;
    public final Context mContext;
    public final boolean mIsEditable;
    public final int mChildId;

    public HolidayPeriodAdapter(List<ICareRequirementsItem> dataset, Context context, int childId, boolean isEditable) {
        // getListWithHeaders builds a new list, so the caller's list is not changed and gains no
        // headers.
        mDataset = getListWithHeaders(dataset);
        mContext = context;
        mChildId = childId;
        mIsEditable = isEditable;
    }

    @Override
    public CareRequirementsAbstract onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return getView(viewType, inflater.inflate(getLayout(viewType), parent, false));
    }

    private int getLayout(int viewType) {
        // getItemViewType returns the enum ordinal, so the order HEADER, DAY in
        // ICareRequirementsItem.type fixes which view-type number maps to which layout.
        switch (ICareRequirementsItem.type.values()[viewType]) {
            case HEADER:
                return R.layout.care_requirements_header;
            case DAY:
                return R.layout.care_requirement_item;
        }
        // Reached only if the enum gains a value with no case above.
        return 0;
    }

    private CareRequirementsAbstract getView(int viewType, View view) {
        switch (ICareRequirementsItem.type.values()[viewType]) {
            case HEADER:
                return new CareRequirementsHeaderView(view, mContext, this, mIsEditable);
            case DAY:
                return new CareRequirementsView(view, mContext, this, mChildId, mIsEditable);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(CareRequirementsAbstract view, final int position) {
        view.init(getItem(position));
    }

    /**
     * Appends without adding a week header and without notifying the adapter.
     */
    public void addItem(CareRequirements careRequirements) {mDataset.add(careRequirements);}

    public synchronized void addItems(CareRequirements[] document) {
        Collections.addAll(mDataset, document);
    }

    /**
     * Also removes the headers, leaving an empty list until new items are added.
     */
    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    public List<AddCareRequirements> getCareRequirements() {
        // The child must be known to the Profile, because its InstitutionId is read straight away.
        Child child = Profile.getInstance().getChildById(mChildId);
        InstitutionOpeningHours openingHours = AppCacheUtils.getInstance(mContext).getOpeningHours(child.InstitutionId);
        ArrayList<AddCareRequirements> requirements = new ArrayList<>();
        for (ICareRequirementsItem item : mDataset) {
            // Header rows are skipped, so the result holds one entry per day row, in list order.
            if (item instanceof CareRequirements) {
                requirements.add(new AddCareRequirements((CareRequirements)item, openingHours));
            }
        }
        return requirements;
    }

    public ICareRequirementsItem getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position).getType().ordinal();
    }


    /**
     * Removing a day leaves its week header in place, even if that was the week's last day.
     */
    public void removeItemAtPosition(int position) {
        mDataset.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Update the Type on given position
     *
     * @param position Position of CareRequirements to update
     * @param type     New type
     */
    public void update(int position, PeriodType type) {
        // The position must hold a day row; a header there throws ClassCastException. Removing and
        // re-adding at the same index keeps the order, and the adapter is not notified here.
        CareRequirements careRequirements = (CareRequirements)mDataset.get(position);
        careRequirements.holidayType = type;
        mDataset.remove(position);
        mDataset.add(position, careRequirements);
    }

    /**
     * Update the Type on all items in the same week
     *
     * @param type New Holiday type
     * @param weekNumberIndex Date in the given week to update
     */
    public void updateDaysTo(PeriodType type, Calendar weekNumberIndex) {
        // Weeks are matched by WEEK_OF_YEAR alone. A header in the week gets index 0 for Vacation
        // and 1 for any other type. Every day in the week except Closed days takes the new type.
        String message = "type: " + type;
        for (int i = 0; i < mDataset.size(); i++) {
            ICareRequirementsItem item = mDataset.get(i);
            if (item instanceof CareRequirementsHeader) {
                CareRequirementsHeader header = (CareRequirementsHeader) item;
                if (header.getCalendar().get(Calendar.WEEK_OF_YEAR) == weekNumberIndex.get(Calendar.WEEK_OF_YEAR)) {
                    header.setSelectedIndex(type == PeriodType.Vacation ? 0 : 1);
                }
            } else {
                CareRequirements day = (CareRequirements) item;
                if (day.getCalendar().get(Calendar.WEEK_OF_YEAR) == weekNumberIndex.get(Calendar.WEEK_OF_YEAR) && day.holidayType != PeriodType.Closed) {
                    day.holidayType = type;
                    // Only changed day rows are notified; header changes show when the header is
                    // next bound.
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Searches with isEqual, but indexOf returns the position of the first element that equals()
     * this item. Returns -1 when no day row matches.
     */
    public int getItem(CareRequirements currentlyChanging) {
        for (ICareRequirementsItem item : mDataset) {
            if (item instanceof CareRequirements) {
                CareRequirements cr = (CareRequirements) item;
                if (cr.isEqual(currentlyChanging)) {
                    return mDataset.indexOf(item);
                }
            }
        }
        return -1;
    }

    /**
     * Inserts a header before the first day of each week
     */
    private List<ICareRequirementsItem> getListWithHeaders(List<ICareRequirementsItem> list) {
        // A header is added whenever a day's week number differs from the previous day's, so days
        // must arrive grouped by week. For example, Mon and Tue of week 10, then Mon of week 11,
        // becomes [H10, Mon, Tue, H11, Mon]. Items in the input that are not days, such as
        // existing headers, are dropped.
        List<ICareRequirementsItem> dataset = new ArrayList<>();

        int lastWeek = -1;
        for (ICareRequirementsItem item : list) {
            if (item instanceof CareRequirements) {
                CareRequirements careRequirements = (CareRequirements) item;
                if (lastWeek != careRequirements.getCalendar().get(Calendar.WEEK_OF_YEAR)) {
                    CareRequirementsHeader header = new CareRequirementsHeader(careRequirements.getCalendar());
                    header.setSelectedIndex(getSelectedIndex(list, careRequirements.getCalendar()));
                    dataset.add(header);
                    dataset.add(item);
                    lastWeek = careRequirements.getCalendar().get(Calendar.WEEK_OF_YEAR);
                } else {
                    dataset.add(item);
                }
            }
        }

        return dataset;
    }

    /**
     * Get the selected Index based on the data for the week
     */
    private int getSelectedIndex(List<ICareRequirementsItem> list, Calendar calendar) {
        // Returns 0, the index updateDaysTo uses for Vacation, unless some day in that week is
        // NoReply or Require, in which case it returns -1. For example, a week of Vacation and
        // Closed days gives 0, and one NoReply day gives -1.
        boolean isFreeDay = true;
        for (ICareRequirementsItem item : list) {
            if (item instanceof CareRequirements) {
                CareRequirements day = (CareRequirements) item;
                if (day.getCalendar().get(Calendar.WEEK_OF_YEAR) != calendar.get(Calendar.WEEK_OF_YEAR)) {
                    continue;
                }
                if (day.holidayType == PeriodType.NoReply || day.holidayType == PeriodType.Require) {
                    isFreeDay = false;
                }
            }
        }

        return isFreeDay ? 0 : -1;
    }

    public void update(int position, Date fromDate, Date toDate) {
        String message = "item updated dates: " + fromDate + " - " + toDate;
        // Same precondition as update(int, PeriodType): the position must hold a day row. The new
        // dates are written onto the existing object.
        CareRequirements item = (CareRequirements)mDataset.get(position);
        item.From = fromDate;
        item.To = toDate;
        mDataset.remove(position);
        mDataset.add(position, item);
    }
}
