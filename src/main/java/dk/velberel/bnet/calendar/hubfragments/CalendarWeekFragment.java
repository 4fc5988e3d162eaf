/*
 * Shows one week of calendar items as a list grouped by day, beneath a swipeable week pager, and
 * takes its data from the shared CalendarDayManager instance. filterChanged builds the seven dates
 * from Monday of the manager's selected date into arrDatesVisible, recentres the pager and runs
 * handleDateSelect. handleDateSelect either draws cached items or requests the span with this
 * fragment as listener, and requestedCalendarContentReady repeats that check. Swiping the pager
 * refills arrDatesVisible from the page's day views and requests that span. addDataFromFetch turns
 * arrDatesVisible into header-plus-items rows for the list adapter, and itemClicked opens a detail
 * screen for a tapped row.
 */
package dk.velberel.bnet.calendar.hubfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.CalendarDayView;
import dk.velberel.bnet.calendar.CalendarDetailsFragment;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.interfaces.DateSelectedListener;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.CalendarWeekManagerListener;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;
import dk.velberel.bnet.calendar.util.CalendarDayAdapter;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.calendar.util.DatePagerAdapter;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Its public fields are state shared across callbacks. arrDatesVisible is the current week span:
 * handleDateSelect and addDataFromFetch read it, and filterChanged, the pager listener and the
 * pager adapter's datesLoaded callback rewrite it.
 */
public class CalendarWeekFragment extends BaseFragment implements CalendarDayAdapter.OnItemClick, CalendarDayManagerListener, CalendarWeekManagerListener, CalendarHubFragment {

    //View
    public View view;

    //VC
    public CalendarHubActivity ctx;

    //VIEW
    public EmptyRecyclerView recycleViewCalendarItems;
    public TextView txtDatePickerText;
    public CalendarDayAdapter adapterCalendarDayItems;
    public LinearLayoutManager mLayoutManager;

    public ViewPager datePicker;
    public DatePagerAdapter adaptorDatePicker;

    /**
     * Visible dates in order; index 0 and the last index give the span passed to the manager, so
     * code reading it needs at least one entry.
     */
    public List<Date> arrDatesVisible;
    /**
     * Handed to the list adapter's constructor; addDataFromFetch fills the adapter through its own
     * local list rather than through this field.
     */
    public List<BaseCalendarItem> arrBaseCalendarItems = new ArrayList<>();

    public TextView filter;
    public TextView btnDay;
    public TextView btnWeek;
    public TextView btnMonth;


    /**
     * Both the constructor and init start with an empty date list, so handleDateSelect does
     * nothing until filterChanged, the pager or datesLoaded fills it.
     */
    public CalendarWeekFragment() {
        arrDatesVisible = new ArrayList<>();
    }

    public void init() {
        arrDatesVisible = new ArrayList<>();
    }

    private void handleDateSelect() {

        // With an empty span there is no cache check and no request.
        if (arrDatesVisible.size() > 0) {
            // Skal der hentes noget?
            Boolean hasDateBeenCached = CalendarDayManager.instance(ctx).hasDateIntervalBeenCached(arrDatesVisible.get(0), arrDatesVisible.get(arrDatesVisible.size() -1));
            // The cached branch draws at once. The other branch asks the manager for the whole
            // span and relies on requestedCalendarContentReady to call this method again, which
            // draws the list if the manager now reports the span as cached.
            if (hasDateBeenCached == true) {

                //Show Cache
                addDataFromFetch();
            }
            else {

                //There is nothing get content from Server
                CalendarDayManager.instance(ctx).requestDayInterval(arrDatesVisible.get(0), arrDatesVisible.get(arrDatesVisible.size() -1), this);
            }

        }
    }

    @Override
    public void filterChanged() {

        // Before getRealView has built the pager and its adapter, only the fetch step at the end
        // runs, using the dates already held.
        if (datePicker != null) {
            if (adaptorDatePicker != null) {
                arrDatesVisible.clear();

                // The calendar uses Config.locale, so setting DAY_OF_WEEK to MONDAY moves within
                // that locale's week; with Monday-first weeks, a selected Sunday the 14th gives
                // Monday the 8th.
                Calendar weekNumberCal = Calendar.getInstance(Config.locale);
                weekNumberCal.setTime(CalendarDayManager.instance(ctx).getSelectedDate());
                weekNumberCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

                // Lav arrDate med datoer til visning på Week View
                Calendar dateFormatter;

                // Copies the Monday and adds 0 to 6 days, giving Monday through Sunday. Day
                // arithmetic rolls over month ends: from Monday the 29th of a 30-day month it
                // gives the 29th, the 30th and then the 1st to the 5th.
                for (int i=0; i<7; i++) {
                    dateFormatter = Calendar.getInstance();
                    dateFormatter.setTime(weekNumberCal.getTime());
                    dateFormatter.add(Calendar.DATE, i);
                    Date  tempDate = dateFormatter.getTime();
                    arrDatesVisible.add(tempDate);
                }

                // Rebind the pager adapter
                // Setting the same adapter again makes the pager rebuild its pages for the new
                // week.
                datePicker.setAdapter(adaptorDatePicker);
                // Integer.MAX_VALUE / 2 (1073741823) puts the pager in the middle of its
                // positions, leaving room to swipe far in both directions.
                datePicker.setCurrentItem(Integer.MAX_VALUE / 2, false);

                // Update Text on Week View
                updateWeekLabel(CalendarDayManager.instance(ctx).getSelectedDate());
            }
        }

        // Runs even when the pager is not built yet, using whatever arrDatesVisible already holds.
        handleDateSelect();
    }

    /**
     * Rebuilds the list rows from arrDatesVisible in date order. A day with filtered items gets a
     * SectionCalendarItem header for that date, followed by its items in their natural sort order;
     * a day with none is left out. For dates A with 2 items, B with 0 and C with 1, the rows are
     * header A, 2 items, header C, 1 item.
     */
    private void addDataFromFetch() {

        // Make new List
        List<BaseCalendarItem> arrBaseCalendarItems = new ArrayList<>();

        //Get Items for each date
        for (Date date : arrDatesVisible) {
            List<BaseCalendarItem> items = CalendarDayManager.instance(ctx).getItemsForDateWithFilter(date);

            if (items.size() > 0) {
                Collections.sort(items);
                SectionCalendarItem sec = new SectionCalendarItem();
                sec.dateForHeader = date;
                sec.itemType = CalendarItemType.SectionHeader;
                arrBaseCalendarItems.add(sec);
                arrBaseCalendarItems.addAll(items);
            }
        }

        // Set Items as Adapter
        if (adapterCalendarDayItems != null) {
            // Old rows are dropped first, so repeated calls replace the list instead of appending
            // to it.
            adapterCalendarDayItems.clear();
            // Added as grouped, not through addItems, whose sort by start date would move a
            // multi-day item's later days under its first.
            adapterCalendarDayItems.mDataset.addAll(arrBaseCalendarItems);
            // Writing mDataset directly bypasses the adapter's own notifications, so this full
            // refresh is what makes the list redraw.
            adapterCalendarDayItems.notifyDataSetChanged();
        }
    }

    @Override
    public void normalResume() {
    }

    @Override
    public void requestedCalendarWeekContentReady() {
    }

    @Override
    public void requestedCalendarContentFailed() {
    }

    @Override
    public void activatedFromHub() {
        // Coming back from another hub mode rebuilds the week around the selected date, which may
        // have changed there.
        filterChanged();
    }

    @Override
    public void requestedCalendarContentReady() {
        // Data arrival just reruns the cache check rather than drawing directly.
        handleDateSelect();
    }

    private void updateWeekLabel(Date selectedDate) {
        // The label is the hub week string, one space, then DateUtil.weekNumber of the given date.
        // filterChanged passes the selected date; a pager swipe passes the first date of the page.
        String weekNumberString = DateUtil.weekNumber(selectedDate);
        String tempText = ctx.getString(R.string.calendar_hub_week);
        tempText = tempText + " " + weekNumberString;
        txtDatePickerText.setText(tempText);
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once per instance; later calls return the cached view and keep the existing
        // adapters and listeners. Unlike the month fragment, ctx here comes only from newInstance.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_calendar_week, container, false);

            //COMPONENTS
            recycleViewCalendarItems =  view.findViewById(R.id.fragment_calendar_items_list_view);

            //HEADER DATEPICKER
            txtDatePickerText =  view.findViewById(R.id.fragment_calendar_datepicker_txtDate);

            //Fill Calendar Items For Week View
            adapterCalendarDayItems = new CalendarDayAdapter(arrBaseCalendarItems,getContext());
            recycleViewCalendarItems.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(getActivity());
            recycleViewCalendarItems.setLayoutManager(mLayoutManager);

            // set the adapter
            recycleViewCalendarItems.setAdapter(adapterCalendarDayItems);

            // Add Click Listener on Rows
            adapterCalendarDayItems.setOnItemClickedListener(this);

            //DATE PICKER
            datePicker =  view.findViewById(R.id.fragment_calendar_week_view_pager);
            // Registered before the adapter is attached. Its body reads adaptorDatePicker, which
            // is assigned below before setAdapter and setCurrentItem can move the pager.
            datePicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {

                    // The span is cleared first, so if the adapter has no layout for this position
                    // it stays empty and later handleDateSelect calls make no request.
                    arrDatesVisible.clear();

                    LinearLayout dateItems = adaptorDatePicker.getItemFromPosition(position);
                    // For a page with a layout, it updates the label from the first date and
                    // always requests the span, skipping the cache check that handleDateSelect
                    // makes.
                    if (dateItems != null) {

                        // Collect the dates shown on the selected page
                        for (int s = 0; s < dateItems.getChildCount(); s++) {

                            // Each child of the page's row is treated as a CalendarDayView, and
                            // their dates, in child order, become the new span.
                            CalendarDayView tempCalendarView = (CalendarDayView) dateItems.getChildAt(s);
                            Date tempDate = tempCalendarView.getDate();
                            arrDatesVisible.add(tempDate);
                        }

                        // Update Header weeknumber
                        updateWeekLabel(arrDatesVisible.get(0));

                        // Get content from Server
                        CalendarDayManager.instance(ctx).requestDayInterval(arrDatesVisible.get(0), arrDatesVisible.get(arrDatesVisible.size() -1), CalendarWeekFragment.this);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            adaptorDatePicker = new DatePagerAdapter(getActivity(), new DateSelectedListener() {
                @Override
                public void dateSelected(Date date) {

                }

                @Override
                public void datesLoaded(List<Date> datesVisible) {
                    // Dates reported by the pager adapter are appended to the current span, and
                    // the list is then rebuilt from it.
                    arrDatesVisible.addAll(datesVisible);
                    addDataFromFetch();
                }
            });
            // Turns off the adapter's isDateSelectionAvaliable flag; the dateSelected callback
            // above is empty as well.
            adaptorDatePicker.isDateSelectionAvaliable = false;

            datePicker.setAdapter(adaptorDatePicker);
            // The same middle start position that filterChanged restores.
            datePicker.setCurrentItem(Integer.MAX_VALUE / 2, false);
            // ViewPager raises any limit below 1 to 1, so the pages next to the current one are
            // still kept.
            datePicker.setOffscreenPageLimit(0);

            // The list starts empty; rows come from addDataFromFetch.
            adapterCalendarDayItems.clear();
            updateWeekLabel(CalendarDayManager.instance(ctx).getSelectedDate());
        }

        return view;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param context the context of CalendarHubActivity.
     * @return A new instance of fragment CalendarWeekFragment.
     */
    public static CalendarWeekFragment newInstance(CalendarHubActivity context) {
        CalendarWeekFragment fragment = new CalendarWeekFragment();
        // ctx must be set here, because getRealView and the manager calls read it and nothing else
        // in this class assigns it.
        fragment.ctx = context;
        fragment.init();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refreshHubFragment() {
        // Redraws the current span from cache without requesting anything.
        addDataFromFetch();
    }

    @Override
    public void itemClicked(BaseItemView sender, int index) {

        // The details fragment receives the tapped row's item and is used by every case that opens
        // details in place.
        CalendarDetailsFragment dragFragment = new CalendarDetailsFragment();
        final BaseCalendarItem bci = adapterCalendarDayItems.getItem(index) ;
        dragFragment.bci = bci;

        // Types with no case here do nothing.
        switch (adapterCalendarDayItems.getItem(index).itemType) {
            // Only this case tags its transaction, so the Activity details can be found by the tag
            // ActivityCalendarDetailsFragment.
            case Activity:
                // Each in-place case replaces the whole activity_entire_layout container and adds
                // the change to the back stack, so Back returns to the week list.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_entire_layout, dragFragment, "ActivityCalendarDetailsFragment")
                        .addToBackStack(null)
                        .commit();
                break;
            case Invitation:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_entire_layout, dragFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case Diary:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_entire_layout, dragFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case MealPlan:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_entire_layout, dragFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case Playdate:

                // Playdate rows are fetched by Id first. bci is final so the callback can fill the
                // response with the row's start date as publishDate and with its recipient ids,
                // the first id becoming relavantFor.
                new VolleyFeedHandles(getActivity()).getPlaydate(bci.Id, new NetworkListener<PlaydateInvitation>() {
                    @Override
                    public void acceptResponse(PlaydateInvitation response) {
                        PlaydateInvitation pi = response;
                        pi.publishDate = bci.startDate;
                        pi.recipientUserIds = bci.getRecipientIds();
                        pi.relavantFor = bci.getRecipientIds()[0];

                        PlaydateFragment plfrag = PlaydateFragment.newInstance();
                        plfrag.playdateItem = pi;
                        // If the user left before the response arrived, nothing is opened.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.activity_entire_layout, plfrag)
                                .addToBackStack(null)
                                .commit();
                    }

                    // On an error nothing opens and the screen stays as it was.
                    @Override
                    public void onError(String error, int statusCode) {

                    }
                });
                break;
            case ParentDialog:
                // Parent dialog rows are also fetched by Id. The row's recipient ids are copied
                // onto the response, which opens ConferenceActivity under the extra key "item",
                // started from ctx with request code 201 so the result returns to the hub
                // activity.
                new VolleyFeedHandles(getActivity()).getConference(bci.Id, new NetworkListener<ConferenceFeedItem>() {
                    @Override
                    public void acceptResponse(ConferenceFeedItem response) {
                        ConferenceFeedItem cfi = response;
                        cfi.recipientUserIds = bci.getRecipientIds();

                        Intent intent = new Intent(ctx, ConferenceActivity.class);
                        intent.putExtra("item", cfi);
                        ctx.startActivityForResult(intent, 201);
                    }

                    @Override
                    public void onError(String error, int statusCode) {

                    }
                });
                break;
            case DailyMessage:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_entire_layout, dragFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case HealthStatus:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_entire_layout, dragFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                break;
        }
    }
}
