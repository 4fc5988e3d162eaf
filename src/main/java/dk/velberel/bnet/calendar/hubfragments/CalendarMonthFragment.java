/*
 * Shows a month grid of calendar events and keeps it in step with the shared CalendarDayManager
 * instance. getRealView builds the view once, points the grid at the manager's selected date and
 * wires day taps and page flips. A page flip moves randomDateInCurrentMonth by one month and runs
 * checkCachedData, which stores that date as selected and, when the month's first-to-last-day span
 * is not cached, starts the hub spinner and asks the manager for a single day, with this fragment
 * as listener. The ready or failed callback stops the spinner, and ready also reloads the grid's
 * event markers through filterChanged.
 */
package dk.velberel.bnet.calendar.hubfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds its view and the hub activity in public fields; the view is built on the first getRealView
 * call and reused afterwards, so the grid listeners are attached once per instance.
 */
public class CalendarMonthFragment extends BaseFragment implements CalendarDayManagerListener, CalendarHubFragment {

    //View
    public View view;

    //VC
    public CalendarHubActivity ctx;

    // VIEW
    public CalendarView calendarView;

    //HELP
    public Date randomDateInCurrentMonth;

    public CalendarMonthFragment() {
        // Required empty public constructor
    }

    public void init() {

    }

    @Override
    public void refreshHubFragment() {

    }

    /**
     * Called on each page flip and on activation from the hub; the ctx guard skips all work until
     * ctx is set, by newInstance or getRealView. Storing the new date as the manager's selected
     * date means the next activatedFromHub or getRealView starts from this month.
     */
    private void checkCachedData(Date newDate) {
        if (ctx != null) {

            randomDateInCurrentMonth = newDate;

            CalendarDayManager.instance(ctx).setSelectedDate(randomDateInCurrentMonth);

            Date firstDate = DateUtil.firstDateInMonth(randomDateInCurrentMonth);
            Date lastDate = DateUtil.lastDateInMonth(randomDateInCurrentMonth);

            // Only an uncached span leads to a request; a cached month leaves the spinner off and
            // issues nothing. Even then only one day is asked for: the last day when the first is
            // already cached, otherwise the first day.
            Boolean hasCache = CalendarDayManager.instance(ctx).hasDateIntervalBeenCached(firstDate, lastDate);
            if (hasCache == false) {
                // The spinner started here is stopped by requestedCalendarContentFailed or
                // requestedCalendarContentReady.
                ctx.startSpinner();

                //Check if items on dates has been requested before.
                if (CalendarDayManager.instance(ctx).hasDateBeenCached(firstDate)) {
                    //Fetch date for last day in month
                    CalendarDayManager.instance(ctx).requestDay(lastDate, this);
                }
                else if (CalendarDayManager.instance(ctx).hasDateBeenCached(lastDate))
                {
                    //Fetch date for first day in month
                    CalendarDayManager.instance(ctx).requestDay(firstDate, this);
                }
                else {
                    //Nothing available - refresh with first date in month
                    CalendarDayManager.instance(ctx).requestDay(firstDate, this);
                }
            }
        }
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void requestedCalendarContentFailed() {
        ctx.stopSpinner();
    }

    @Override
    public void requestedCalendarContentReady() {
        ctx.stopSpinner();
        // Markers are refreshed only after the data arrives, so the grid can show the days just
        // loaded.
        filterChanged();
    }

    @Override
    public void activatedFromHub() {
        // Reuses the manager's selected date, so returning from another hub mode reopens the month
        // containing the date picked there.
        checkCachedData(CalendarDayManager.instance(ctx).getSelectedDate());
    }

    private void handleDateSelect(Calendar clickedDayCalendar) {
        CalendarDayManager.instance(ctx).setSelectedDate(clickedDayCalendar.getTime());

        Boolean hasDateBeenCached = CalendarDayManager.instance(ctx).hasDateBeenCached(clickedDayCalendar.getTime());
        if (hasDateBeenCached == false) {
            CalendarDayManager.instance(ctx).requestDay(clickedDayCalendar.getTime(), this);
        }
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in the field; later calls return it unchanged and do not wire the
        // listeners again.
        if (view == null) {

            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_calendar_month, container, false);
            // ctx is taken from the host here, replacing what newInstance stored; the cast
            // requires the host to be a CalendarHubActivity.
            ctx = (CalendarHubActivity) getActivity();

            calendarView = view.findViewById(R.id.calendarView);

            try {
                calendarView.setDate(CalendarDayManager.instance(ctx).getSelectedDate());
                // The month tracker starts at the selected date, so the first flip rolls from it.
                randomDateInCurrentMonth = CalendarDayManager.instance(ctx).getSelectedDate();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            
            calendarView.setOnDayClickListener(new OnDayClickListener() {
                @Override
                public void onDayClick(EventDay eventDay) {

                    Calendar clickedDayCalendar = eventDay.getCalendar();

                    Date dateSelected = clickedDayCalendar.getTime();
                    new StringBuilder().append("onDayClick: ").append(dateSelected).toString();
                    // A tap only records the date and switches the hub to day mode; no fetch
                    // starts from here.
                    CalendarDayManager.instance(ctx).setSelectedDate(clickedDayCalendar.getTime());
                    ctx.switchCalendarMode(CalendarHubActivity.CalendarHubMode.DAY);
                }
            });

            calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    // Rolls from the stored date, passing -1 for the previous page and 1 for the
                    // next, not from what the grid displays. The field therefore has to move with
                    // every flip, which checkCachedData does by overwriting it with newDate.
                    Date newDate = DateUtil.rollMonth(randomDateInCurrentMonth, -1);
                    checkCachedData(newDate);
                }
            });

            calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
                @Override
                public void onChange() {
                    Date newDate = DateUtil.rollMonth(randomDateInCurrentMonth, 1);
                    checkCachedData(newDate);
                }
            });
        }

        return view;
    }

    @Override
    public void filterChanged() {
        // Replaces the grid's markers with the manager's current event days; runs when the host
        // activity is created and after each ready callback.
        calendarView.setEvents(CalendarDayManager.instance(ctx).getEventDays());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows whatever events the manager already holds as soon as the host activity exists.
        filterChanged();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param context the context of CalendarHubActivity.
     * @return A new instance of fragment CalendarMonthFragment.
     */
    public static CalendarMonthFragment newInstance(CalendarHubActivity context) {
        CalendarMonthFragment fragment = new CalendarMonthFragment();
        // ctx is set before init and before any view exists, so activatedFromHub and
        // checkCachedData can reach the manager even before getRealView runs.
        fragment.ctx = context;
        fragment.init();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
