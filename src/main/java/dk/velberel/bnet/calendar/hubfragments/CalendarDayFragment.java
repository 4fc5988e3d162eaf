/*
 * Shows one day of calendar items: a swipeable date pager on top and a recycler list of that day's
 * entries below. Date, selection, cache and filter state live in the shared CalendarDayManager
 * instance; the fragment sets the selected and current date there, asks it for missing days, and
 * pulls filtered item lists back into the adapter. Selecting a date either loads cached items at
 * once or starts the hub spinner and requests the day, with requestedCalendarContentReady or
 * requestedCalendarContentFailed ending that round trip. Tapping an item opens a detail screen, a
 * conference activity or a playdate screen depending on its type.
 */
package dk.velberel.bnet.calendar.hubfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.CalendarDetailsFragment;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.interfaces.DateSelectedListener;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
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
import java.util.Date;
import java.util.List;

public class CalendarDayFragment extends BaseFragment implements CalendarDayAdapter.OnItemClick, CalendarDayManagerListener, CalendarHubFragment {


    public EmptyRecyclerView recycleViewCalendarItems;
    public CalendarDayAdapter adapterRecycleViewCalendarItems;
    /**
     * Backing list handed to CalendarDayAdapter when the view is first built; later updates go
     * through the adapter's clear and addItems.
     */
    public List<BaseCalendarItem> list = new ArrayList<BaseCalendarItem>();
    public CalendarHubActivity ctx;
    public View view;
    public TextView btnDay;
    public TextView btnWeek;
    public TextView btnMonth;
    public TextView filter;
    public TextView txtDatePickerText;
    public LinearLayoutManager mLayoutManager;
    public ViewPager datePicker;
    public DatePagerAdapter adapterDatePicker;
    public int lastPage = 0;

    /**
     * The ctx set here is replaced in getRealView by the hosting context, so the host must be a
     * CalendarHubActivity or the cast there throws.
     */
    public static CalendarDayFragment newInstance(CalendarHubActivity ctx) {
        CalendarDayFragment fragment = new CalendarDayFragment();
        fragment.ctx = ctx;
        fragment.init();


        return fragment;
    }

    public void init() {

    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept; later calls return the same view without reloading
        // items.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_calendar_day, container, false);

            ctx = (CalendarHubActivity) getContext();
            recycleViewCalendarItems = view.findViewById(R.id.fragment_calendar_items_list_view);
            txtDatePickerText = view.findViewById(R.id.fragment_calendar_datepicker_txtDate);
            adapterRecycleViewCalendarItems = new CalendarDayAdapter(list, getContext());
            recycleViewCalendarItems.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            recycleViewCalendarItems.setLayoutManager(mLayoutManager);
            recycleViewCalendarItems.setAdapter(adapterRecycleViewCalendarItems);
            adapterRecycleViewCalendarItems.setOnItemClickedListener(this);


            datePicker = view.findViewById(R.id.fragment_calendar_day_view_pager);
            adapterDatePicker = new DatePagerAdapter(getActivity(), new DateSelectedListener() {
                @Override
                public void dateSelected(Date date) {
                    handleDateSelect(date);
                    updateTextLabel(date);
                    // After each selection the pager jumps back, without animation, to the middle
                    // page (Integer.MAX_VALUE / 2 = 1073741823), the same position it started at.
                    datePicker.setCurrentItem(Integer.MAX_VALUE / 2, false);
                }

                @Override
                public void datesLoaded(List<Date> r) {
                }
            });
            datePicker.setAdapter(adapterDatePicker);
            datePicker.setCurrentItem(Integer.MAX_VALUE / 2, false);
            // ViewPager treats an offscreen limit below 1 as 1, so neighbouring pages are still
            // kept.
            datePicker.setOffscreenPageLimit(0);

            // The initial fill uses whatever the manager already holds for its selected date, and
            // the label shows that date.
            adapterRecycleViewCalendarItems.clear();
            addDataFromFetch();
            updateTextLabel(CalendarDayManager.instance(ctx).getSelectedDate());
        }
        return view;
    }

    @Override
    public void activatedFromHub() {
    }

    @Override
    public void normalResume() {
    }

    @Override
    public void itemClicked(BaseItemView sender, int pos) {
        CalendarDetailsFragment fragment = new CalendarDetailsFragment();
        // A detail fragment is built for every tap, but only Activity, Diary, DailyMessage,
        // Invitation, HealthStatus and MealPlan open it; SleepRegistration and CheckinStatus do
        // nothing, and ParentDialog and Playdate fetch their own data first.
        final BaseCalendarItem item = adapterRecycleViewCalendarItems.getItem(pos);
        fragment.bci = item;

        switch (adapterRecycleViewCalendarItems.getItem(pos).itemType) {
            case Activity:
                // Only the Activity case commits with a tag, ActivityCalendarDetailsFragment, so
                // it can be found by that name; each detail screen is pushed on the back stack.
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment,"ActivityCalendarDetailsFragment").addToBackStack(null).commit();
                break;
            case ParentDialog:
                new VolleyFeedHandles(getActivity()).getConference(item.Id, new NetworkListener<ConferenceFeedItem>() {
                    @Override
                    public void acceptResponse(ConferenceFeedItem response) {
                        response.recipientUserIds = item.getRecipientIds();
                        Intent intent = new Intent(ctx, ConferenceActivity.class);
                        intent.putExtra("item", response);
                        // The conference screen is started from the hub activity with request code
                        // 201, so its result arrives at the activity rather than this fragment.
                        ctx.startActivityForResult(intent, 201);
                    }

                    @Override
                    public void onError(String desc, int errorCode) {

                    }
                });
                break;
            case Diary:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;
            case DailyMessage:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;
            case Invitation:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;
            case SleepRegistration:
                break;
            case CheckinStatus:
                break;
            case Playdate:
                new VolleyFeedHandles(getActivity()).getPlaydate(item.Id, new NetworkListener<PlaydateInvitation>() {
                    @Override
                    public void acceptResponse(PlaydateInvitation response) {

                        response.publishDate = item.startDate;
                        response.recipientUserIds = item.getRecipientIds();
                        // Uses the first recipient id, so the item must carry at least one
                        // recipient or this line throws.
                        response.relavantFor = item.getRecipientIds()[0];

                        PlaydateFragment playdateFragment = PlaydateFragment.newInstance();
                        playdateFragment.playdateItem = response;

                        // Runs when the response arrives; if the fragment is detached by then,
                        // getActivity() is null and nothing is opened.
                        if (CalendarDayFragment.this.getActivity() == null) {
                            return;
                        }
                        CalendarDayFragment.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, playdateFragment).addToBackStack(null).commit();
                    }

                    @Override
                    public void onError(String desc, int errorCode) {

                    }
                });
                break;
            case HealthStatus:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;
            case MealPlan:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragment).addToBackStack(null).commit();
                break;
        }
    }

    @Override
    public void filterChanged() {
        // Rebuilds the list for the selected date with the new filter applied.
        addDataFromFetch();
    }

    /**
     * The selected and current date are both set to the chosen date before the cache check, so the
     * later refresh paths see the same day.
     */
    private void handleDateSelect(Date date) {
        CalendarDayManager.instance(ctx).setSelectedDate(date);
        CalendarDayManager.instance(ctx).setCurrentDate(date);
        updateTextLabel(date);

        if (CalendarDayManager.instance(ctx).hasDateBeenCached(date) == false) {
            ctx.startSpinner();
            // Passes this fragment as listener; the spinner is stopped in either callback below.
            CalendarDayManager.instance(ctx).requestDay(date, this);
        } else {
            addDataFromFetch();
        }
    }

    private void addDataFromFetch() {
        // Works from the selected date, while updateDataFromFetch works from the current date and
        // also calls notifyDataSetChanged; both do nothing before the adapter exists.
        List<BaseCalendarItem> items = CalendarDayManager.instance(ctx).getItemsForSelectedDateWithFilter();
        if (adapterRecycleViewCalendarItems != null) {
            adapterRecycleViewCalendarItems.clear();
            adapterRecycleViewCalendarItems.addItems(items);
        }
    }

    private void updateDataFromFetch() {
        List<BaseCalendarItem> items = CalendarDayManager.instance(ctx).getItemsForCurrentDateWithFilter();
        if (adapterRecycleViewCalendarItems != null) {
            adapterRecycleViewCalendarItems.clear();
            adapterRecycleViewCalendarItems.addItems(items);
            adapterRecycleViewCalendarItems.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void updateTextLabel(Date date) {
        if (txtDatePickerText != null) {
            // Formats as full weekday name, day of month without padding, full month name and
            // four-digit year.
            txtDatePickerText.setText(DateUtil.datePickerDateString(date, "EEEE, d MMMM yyyy"));
        }
    }

    @Override
    public void requestedCalendarContentReady() {
        ctx.stopSpinner();
        // Re-runs selection for the stored date; once the day is cached this takes the branch that
        // loads items into the list.
        handleDateSelect(CalendarDayManager.instance(ctx).getSelectedDate());
    }

    @Override
    public void requestedCalendarContentFailed() {
        // On failure the list keeps its previous content.
        ctx.stopSpinner();
    }

    @Override
    public void refreshHubFragment() {
        // Reloads from the current date rather than the selected one.
        updateDataFromFetch();
    }

}
