/*
 * Supplies an endless week strip for a ViewPager: each page is a row of seven CalendarDayView
 * cells from Monday to Sunday, styled from the shared CalendarDayManager. Page mCurrentInt holds
 * the week of the manager's selected date and every other position is that many weeks away, so the
 * pager can start in the middle of Integer.MAX_VALUE pages and be swiped either way. A tap reports
 * the date to the DateSelectedListener and calls notifyDataSetChanged; because getItemPosition
 * answers POSITION_NONE, every live page is rebuilt and restyled. Live pages are kept in pageMap
 * by position.
 */
package dk.velberel.bnet.calendar.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.CalendarDayView;
import dk.velberel.bnet.calendar.interfaces.DateSelectedListener;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DatePagerAdapter extends PagerAdapter {

    /**
     * Middle page, anchored to the selected date's week; e.g. position mCurrentInt - 1 shows the
     * week before it.
     */
    public final int mCurrentInt = Integer.MAX_VALUE / 2;
    public final Context mContext;
    public final DateSelectedListener mDateSelectedListener;

    /**
     * Live pages keyed by position, added in instantiateItem and removed in destroyItem, so
     * getItemFromPosition returns null for a page that is not live.
     */
    public Map<Integer, LinearLayout> pageMap;
    /**
     * When false, the selected date is drawn like any other day.
     */
    public boolean isDateSelectionAvaliable = true;

    /**
     * Lets datesLoaded fire only for the first page built.
     */
    public boolean isFirstLoad = true;
    public int pos=0 ;

    public DatePagerAdapter(Context context, DateSelectedListener dateSelectedListener) {
        super();
        mContext = context;
        mDateSelectedListener = dateSelectedListener;

        pageMap = new HashMap<>();
    }

    /**
     * Resets the cell to no background, black text and no absence icon, then applies the item dot,
     * the absence style and last the selected style, which replaces the absence background. A
     * selected absence day whose priority is Unknown keeps the plain look, since neither selected
     * branch matches it.
     */
    private void setViewStyle(CalendarDayView dayView) {

        dayView.setNumberBackground(0);
        dayView.setNumberTextColor(Color.BLACK);
        dayView.imgAbsence.setImageResource(0);

        Date date = dayView.getDate();

        // The dot follows the filtered items, so a day whose items are all hidden or addressed to
        // unselected children shows no dot.
        Boolean hasItems = CalendarDayManager.instance(mContext).hasDateAnyCalendarItems(date);
        Boolean isAbsence = CalendarDayManager.instance(mContext).isDateAbsence(date);

        if (hasItems) {
            dayView.dotView.setVisibility(View.VISIBLE);
        } else {
            dayView.dotView.setVisibility(View.INVISIBLE);
        }

        if (isAbsence) {

            CalendarAbsenceType absenceType = CalendarDayManager.instance(mContext).absencePriority(CalendarDayManager.instance(mContext).absenceTypes(dayView.getDate()));

            if (absenceType == CalendarAbsenceType.DayOff) {
                dayView.setNumberBackground(R.drawable.calendar_style_vacation);
                dayView.setNumberTextColor(Color.WHITE);
                dayView.imgAbsence.setImageResource(R.drawable.calendar_icon_vacation);
            } else if (absenceType == CalendarAbsenceType.Illness) {
                dayView.setNumberBackground(R.drawable.calendar_style_sickness);
                dayView.setNumberTextColor(Color.WHITE);
                dayView.imgAbsence.setImageResource(R.drawable.calendar_icon_sickness);
            }

        } else {
            dayView.setNumberTextColor(Color.BLACK);
        }

        // Selected date
        Boolean isSelectedDate = DateUtil.isSameDay(CalendarDayManager.instance(mContext).getSelectedDate(), date);

        if (isSelectedDate && isDateSelectionAvaliable) {

            if (isAbsence) {

                CalendarAbsenceType absenceType = CalendarDayManager.instance(mContext).absencePriority(CalendarDayManager.instance(mContext).absenceTypes(dayView.getDate()));

                if (absenceType == CalendarAbsenceType.DayOff) {
                    dayView.setNumberBackground(R.drawable.calendar_style_selected_vacation);
                    dayView.setNumberTextColor(Color.WHITE);
                } else if (absenceType == CalendarAbsenceType.Illness) {
                    dayView.setNumberBackground(R.drawable.calendar_style_selected_sickness);
                    dayView.setNumberTextColor(Color.WHITE);
                }

            } else {
                dayView.setNumberBackground(R.drawable.calendar_style_selected);
                dayView.setNumberTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        pageMap.remove(position);
    }

    public LinearLayout getItemFromPosition(int position)
    {
        return pageMap.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-create each page on every
        // notifyDataSetChanged, which is how new selection and absence styling reach pages already
        // shown.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // The page's offset from mCurrentInt is added in weeks to the Monday of the selected
        // date's week, e.g. position mCurrentInt + 2 starts two Mondays later; since the selected
        // date is read on every build, selecting a date in another week shifts what each position
        // shows.
        LinearLayout root = (LinearLayout)
                LayoutInflater.from(mContext).inflate(R.layout.calendar_container_layout, container, false);

        // get the week days
        Date firstMonday = DateUtil.addWeeks(position - mCurrentInt, DateUtil.getMondayInWeek(CalendarDayManager.instance(mContext).getSelectedDate()));

        ArrayList<Date> dates = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            final Date date = DateUtil.addDays(i, firstMonday);

            final CalendarDayView dayView = new CalendarDayView(mContext);
            dayView.setDate(date);
            dates.add(date);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f);

            dayView.setLayoutParams(params);

            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDateSelectedListener != null) {
                        CalendarDayView v = (CalendarDayView) view;
                        mDateSelectedListener.dateSelected(v.getDate());
                    }

                    // Rebuilds all pages so every cell is restyled from the manager's current
                    // selected date.
                    notifyDataSetChanged();
                }
            });

            setViewStyle(dayView);

            root.addView(dayView);
            root.setTag(position);
        }

        // Only the seven dates of the first page built are reported; later pages do not call
        // datesLoaded.
        if(isFirstLoad)
        {
            mDateSelectedListener.datesLoaded(dates);
            isFirstLoad = false;
        }

        container.addView(root);
        pageMap.put(position,root);
        return root;
    }
}
