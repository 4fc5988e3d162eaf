/*
 * Shows a scrolling list of pickup days, a week at a time, for one child picked from the children
 * with check-in/out access. The chain runs from setupView to getPickupData to getPickupPersons to
 * fetchData: first the expanded schedule is fetched, then the pickup persons, and each call to
 * fetchData appends a week header and seven days, starting from this week's Monday. Each day first
 * gets the departure time and picker from the rotating recurring week plan, and then an attendance
 * override for that date replaces them. A swipe refresh or a child page change trims the list to
 * its first row and runs the chain again. Results from the single-day create activity update the
 * matching row in place and reload the data.
 */
package dk.velberel.bnet.fragments.pickup;

import common.util.debug.log.DebugLogger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import dk.velberel.bnet.R;
import dk.velberel.bnet.abstracts.EndlessRecyclerOnScrollListener;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.GenericPickup;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupOptionsContainer;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleAbsence;
import dk.velberel.bnet.models.schedule.ScheduleAttendanceOverrides;
import dk.velberel.bnet.models.schedule.ScheduleDayClosed;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.models.schedule.ScheduleRecurringAttendance;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.pickup.PickupAdapter;
import dk.velberel.bnet.pickup.PickupPagerItemView;
import dk.velberel.bnet.pickup.PickupSingleDayCreateActivity;
import dk.velberel.bnet.pickup.dataobjects.PickupOverride;
import dk.velberel.bnet.pickup.models.IPickupItem;
import dk.velberel.bnet.pickup.models.PickupDay;
import dk.velberel.bnet.pickup.models.PickupPager;
import dk.velberel.bnet.pickup.models.PickupWeekHeader;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.DateTimeUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves as the child pager's page-change listener and as the click listener for both floating
 * menu buttons.
 */
public class PickupFragment extends BaseFragment implements PickupPagerItemView.OnPageChange, View.OnClickListener {

    /**
     * The same list is handed to the PickupAdapter in setupView, so the adapter's rows are built
     * from it.
     */
    public List<IPickupItem> list;
    public PickupAdapter adapter;
    public SwipeRefreshLayout swipeContainer;
    public EndlessRecyclerOnScrollListener mScrollListener;
    public ItemTouchHelper mItemTouchHelper;
    /**
     * Taken from the schedule's BusList. getPickupPerson searches it after pickupPersons, so a bus
     * can fill a day's picker slot.
     */
    public PickupBus[] pickupBuses;
    public List<Child> childrenWithAccess;
    /**
     * Null until setupView finds at least one child. After that, pageChanged replaces it.
     */
    public Child currentSelectedChild;

    public EmptyRecyclerView recyclerView;
    /**
     * Recorded in onPause as the first fully visible row.
     */
    public int mLastFirstVisiblePosition;
    public LinearLayoutManager mLayoutManager;
    /**
     * Holds the Monday of the next week that fetchData will append. Each fetchData call moves it
     * seven days ahead.
     */
    public Calendar workingDate;
    /**
     * Null after a refresh until the schedule response arrives, and also when the server returns
     * no schedule. getPickupDay then returns days without times or pickers.
     */
    public Schedule schedule;
    /**
     * Also the gate for fetchData: while it is null, scroll-triggered loads add nothing.
     */
    public PickupPerson[] pickupPersons;
    public PickupPager mPickupPager;
    public FloatingActionsMenu fabMenu;

    /**
     * The child list is computed once, here. pageChanged indexes into it, so its order must match
     * the pager's pages.
     */
    public PickupFragment() {
        childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHECKIN_OUT);
    }

    /**
     * The tapped day, the lookup arrays and the row position go to the create activity under
     * request code 300. The position comes back in the result so onActivityResult can update the
     * same row.
     */
    private OnItemClick getItemClickListener() {
        return new OnItemClick() {
            @Override
            public void itemClicked(int position) {
                PickupDay day = (PickupDay) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), PickupSingleDayCreateActivity.class);
                intent.putExtra("day", day);
                intent.putExtra("childId", currentSelectedChild.id);
                intent.putExtra("pickupPersons", pickupPersons);
                intent.putExtra("pickupBuses", pickupBuses);
                intent.putExtra("position", position);
                startActivityForResult(intent, 300);
            }
        };
    }

    /**
     * Finds the first attendance override whose date has the same year and day-of-year as the day.
     * It then copies that override's picker, departure time, schedule entry and id onto the day
     * and returns true. It returns false when no override matches.
     */
    private boolean getOverride(PickupDay day) {
        for (ScheduleAttendanceOverrides override : schedule.AttendanceOverrides) {
            Calendar calendar = Calendar.getInstance(Config.locale);
            calendar.setTime(override.Date);
            if (day.getCalendar().get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && day.getCalendar().get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {


                // A non-zero ProxyId is looked up among persons and then buses. A ProxyId of 0
                // means a named alternate picker, which gets id -1.
                if (override.ProxyId != 0) {
                    day.setPicker(getPickupPerson(override.ProxyId));
                } else {
                    /* Alternate picker*/
                    day.setPicker(new PickupPerson(override.Alternate, -1));
                }

                /* Time*/
                String[] timeSplit = override.Departs.split(":");
                // Only hour and minute are taken from Departs, on the override's own date. For
                // example, "14:45:00" splits into 14 and 45, and the seconds part is ignored.
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSplit[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));
                day.setTime(calendar);

                /* Set added day to day object*/
                day.setScheduleDay(override);


                day.setId(override.Id);
                return true;
            }
        }
        return false;
    }

    /**
     * init has no body, so this is the same as the constructor.
     */
    public static PickupFragment newInstance() {
        PickupFragment fragment = new PickupFragment();
        fragment.init();
        return fragment;
    }

    public void init() {

    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast to RelativeLayout in setupView, so the layout's root must be
        // that type.
        View view = inflater.inflate(R.layout.fragment_pickup, container, false);

        setupView(view);

        return view;
    }

    /**
     * This is the first step of the fetch chain. On success it stores the buses, pushes absences
     * and closing days into the shared AttendanceManager, stores the schedule (possibly null) and
     * moves on to the persons. On error it shows a toast and stops the spinner, and the chain ends
     * there.
     */
    private void getPickupData(final Child selectedChild) {
        VolleyFeedHandles feedHandels = new VolleyFeedHandles(getContext());
        feedHandels.getExpandedSchedule(selectedChild.id, selectedChild.InstitutionId, new NetworkListener<Schedule>() {
            @Override
            public void onError(String error, int code) {
                DebugLogger.log("error schedule: ", code);
                Toast.makeText(getContext(), getString(R.string.attendance_pickup_failed_to_fetch_data_retry), Toast.LENGTH_LONG).show();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void acceptResponse(Schedule response) {
                if (response != null) {
                    // Only replaced when a schedule arrives, so a null response leaves the
                    // previous buses in place.
                    pickupBuses = response.BusList;
                    AttendanceManager.Companion.getInstance().setAbsences(response.Absences);
                    AttendanceManager.Companion.getInstance().setClosingDays(response.DaysClosed);
                } else {
                    // No schedule, so no absence or closing-day icons rather than those of an
                    // earlier load.
                    AttendanceManager.Companion.getInstance().setAbsences(new ScheduleAbsence[0]);
                    AttendanceManager.Companion.getInstance().setClosingDays(new ScheduleDayClosed[0]);
                }
                // This must be set before getPickupPersons, because fetchData at the end of the
                // chain reads it to build the days.
                setSchedule(response);
                getPickupPersons(selectedChild);
            }
        });
    }

    /**
     * This is the second step of the chain. Storing the Proxies array before fetchData matters,
     * because fetchData does nothing while pickupPersons is null.
     */
    private void getPickupPersons(final Child selectedChild) {
        VolleyFeedHandles feedHandels = new VolleyFeedHandles(getContext());
        feedHandels.getPickupPersons(selectedChild.id, selectedChild.InstitutionId, new NetworkListener<PickupOptionsContainer>() {
            @Override
            public void onError(String error, int code) {
                DebugLogger.log("error pickup persons: ", code);
                Toast.makeText(getContext(), getString(R.string.attendance_pickup_failed_to_fetch_data_retry), Toast.LENGTH_LONG).show();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void acceptResponse(PickupOptionsContainer response) {
                pickupPersons = response.Proxies;
                fetchData();
            }
        });
    }

    private void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    /**
     * Order matters here. The list must exist before the adapter that receives it, and
     * mLayoutManager must be set before scrollSetup, whose listener is built from it.
     */
    public void setupView(View view) {

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        list = new ArrayList<>();

        swipeContainer.setColorSchemeResources(R.color.main);

        // Posting defers the spinner until the layout has been attached, so it shows during the
        // first load.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);
        adapter = new PickupAdapter(list, getContext(), getItemClickListener(), (RelativeLayout) view, childrenWithAccess);

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        scrollSetup();
        recyclerView.setOnScrollListener(mScrollListener);

        // With no children, no data is requested and neither the swipe helper nor the floating
        // menu is set up.
        if (childrenWithAccess.size() > 0) {
            currentSelectedChild = childrenWithAccess.get(0);
            getPickupData(currentSelectedChild);
            initHelpers();
            initFab(view);
        }
    }

    private void initHelpers() {
        // Wires swiping on rows through the shared post touch callback, in RESTORE mode.
        ItemTouchHelper.Callback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Trims the rows to the first one, the pager added by fetchData, then clears the cached state,
     * resets the endless listener's page counter and restarts the fetch chain. With one row left,
     * fetchData restarts from the current Monday.
     */
    private void refresh() {
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.removeAllButFirstItem();
        }
        schedule = null;
        pickupPersons = null;
        mScrollListener.resetCurrentPage();
        AppCacheUtils.getInstance(getContext()).clearOpeningHours();
        AppCacheUtils.getInstance(getContext()).clearPickupPersons();
        AppCacheUtils.getInstance(getContext()).clearPickupBuses();
        getPickupData(currentSelectedChild);
    }

    /**
     * Unlike refresh, this keeps the rows and the scroll page and clears only the opening-hours
     * cache. The fetchData at the end of the chain therefore appends the week at workingDate after
     * the existing rows.
     */
    private void refreshDataForChild(Child currentSelectedChild) {
        schedule = null;
        pickupPersons = null;
        AppCacheUtils.getInstance(getContext()).clearOpeningHours();
        getPickupData(currentSelectedChild);
    }

    /**
     * A position of 0, which is also the default when the result has no position, triggers a full
     * refresh. Otherwise it updates the tapped row, or the row for the override's leave date if
     * that date falls on another day. It always finishes by reloading the child's data.
     */
    private void updateDayItemWithOverride(PickupOverride override, int selectedItemPosition, int tmpChildId, PickupDay tmpDay) {

        if (selectedItemPosition == 0) {
            refresh();
            return;
        }

        String tmpArrives = null;
        String tmpDeparts = null;

        // Arrive and Leave are optional. A missing one becomes a null time string in the new
        // schedule entry.
        if (override.Arrive != null) {
            tmpArrives = DateTimeUtils.getDateAsString("HH:mm:ss", override.Arrive);
        }
        if (override.Leave != null) {
            tmpDeparts = DateTimeUtils.getDateAsString("HH:mm:ss", override.Leave);
        }


        /* Get the day at the selected position*/
        PickupDay day = (PickupDay) adapter.getItem(selectedItemPosition);

        /* New calendar object*/
        Calendar calendar = dateToCalendar(override.Leave);
        // The override may have been saved for a different date than the tapped row. In that case
        // the row holding the leave date is updated instead. If no loaded row has that date,
        // nothing is updated in place.
        boolean isSameDay = DateTimeUtils.areDatesSameDay(calendar, day.getCalendar());
        if (!isSameDay) {

            PickupDay doubleEntry = adapter.getDayByCalendarDate(calendar);
            if (doubleEntry == null) {
                isSameDay = false;
            } else {
                day = doubleEntry;
                selectedItemPosition = doubleEntry.getPosition();
                isSameDay = true;
            }
        }
        if (isSameDay) {
            // When a recurring entry exists, a fresh copy of it is kept as the normal day and the
            // day is flagged as overridden. Both type fields of the copy take the recurring
            // entry's Type.
            if (day.getNormalScheduleDay() != null) {
                String arrives = day.getNormalScheduleDay().Arrives;
                String comment = day.getNormalScheduleDay().Comment;
                String dayOfWeek = day.getNormalScheduleDay().DayOfWeek;
                String departs = day.getNormalScheduleDay().Departs;
                int proxyId = day.getNormalScheduleDay().ProxyId;
                ScheduleDays.PickupType type = day.getNormalScheduleDay().Type;
                ScheduleDays.PickupType type2 = day.getNormalScheduleDay().Type;
                day.setNormalScheduleDay(new ScheduleDays(arrives, comment, dayOfWeek, departs, proxyId, type, type2));
                day.setOverride(true);
            } else {
                day.setOverride(false);
            }
            // Keeps the existing entry's DayOfWeek and type. Without an existing entry, DayOfWeek
            // is empty and both types come from the override.
            ScheduleDays tmpScheduleDay = null;
            if (day.getScheduleDay() != null) {
              tmpScheduleDay =  new ScheduleDays(tmpArrives, override.Comment, day.getScheduleDay().DayOfWeek, tmpDeparts, override.ProxyId, day.getScheduleDay().Type,override.Type);
            } else {
                tmpScheduleDay = new ScheduleDays(tmpArrives, override.Comment, "", tmpDeparts, override.ProxyId, override.Type, override.Type);
            }

            day.setScheduleDay(tmpScheduleDay);
            day.setId(override.Id);

            // For a Pickup override, a non-empty Alternate name takes precedence over ProxyId. A
            // Bus override always looks up ProxyId.
            if (override.Type == ScheduleDays.PickupType.Pickup) {
                if (!override.Alternate.isEmpty()) {
                    day.setPicker(new PickupPerson(override.Alternate, -1));
                } else {
                    day.setPicker(getPickupPerson(override.ProxyId));
                }
            }

            if (override.Type == ScheduleDays.PickupType.Bus) {
                day.setPicker(getPickupPerson(override.ProxyId));
            }

            Calendar newTime = Calendar.getInstance();
            newTime.setTime(override.Leave);
            day.setTime(newTime);
            // Rewrites the row at the chosen position, which may be the row found by date rather
            // than the one tapped.
            adapter.updateDayItem(day, selectedItemPosition);

        }
        refreshDataForChild(currentSelectedChild);
    }

    /**
     * An empty adapter means the first load: the child pager row is added and the week starts at
     * the current Monday. A single remaining row means a refresh, so it restarts at Monday. With
     * more rows, it continues from workingDate.
     */
    public void fetchData() {
        if (pickupPersons == null) {
            return;
        }

        if (adapter.getItemCount() == 1) {
            workingDate = getLastMonday();
        } else if (adapter.getItemCount() == 0) {
            workingDate = getLastMonday();
            mPickupPager = new PickupPager(this);
            adapter.addItem(mPickupPager);
        }

        Calendar userDate = Calendar.getInstance(Config.locale);
        // The header gets its own copy of the week start, and its title comes from the rotating
        // plan.
        userDate.setTime(workingDate.getTime());
        PickupWeekHeader header = new PickupWeekHeader(userDate, getWeekName(userDate));
        header.setCurrentChildId(currentSelectedChild.id);
        adapter.addItem(header);

        // Offsets 0 to 6 from a Monday give Monday through Sunday. For example, after appending
        // the week from one Monday, workingDate becomes the following Monday.
        for (int i = 0; i < 7; i++) {
            PickupDay day = getPickupDay(workingDate, i);
            adapter.addItem(day);
        }

        Calendar nextWeek = Calendar.getInstance(Config.locale);
        nextWeek.setTime(workingDate.getTime());
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);
        workingDate = nextWeek;

        swipeContainer.setRefreshing(false);
    }

    /**
     * Copies the weeks into a list sorted by ScheduleWeeks' natural order. This sorted order is
     * what the rotation index counts through.
     */
    public List<ScheduleWeeks> createAndSortList(ScheduleWeeks[] arrayWeeks) {
        List<ScheduleWeeks> weeks = new ArrayList<>();
        for (ScheduleWeeks week : arrayWeeks) {
            weeks.add(week);
        }
        Collections.sort(weeks);
        return weeks;
    }

    /**
     * Builds the day at offset i from date. The recurring plan fills in defaults first, then
     * getOverride overwrites time, picker and entry where an override exists. The override flag is
     * true only when an override exists and a recurring day lies beneath it.
     */
    public PickupDay getPickupDay(Calendar date, int i) {
        Calendar calendar = Calendar.getInstance(Config.locale);
        calendar.setTime(date.getTime());
        calendar.add(Calendar.DATE, i);
        PickupDay day = new PickupDay(calendar);
        day.setUserId(currentSelectedChild.id);

        if (schedule == null) {
            return day;
        }

        boolean isNormal = getNormalPickup(day, i);
        boolean hasOverride = getOverride(day);

        if (hasOverride == true) {
            day.setOverride(isNormal);
        } else {
            if (isNormal) {
                day.setOverride(false);
            } else {
                day.setOverride(false);
            }
        }

        return day;
    }

    /**
     * Returns true when the rotating plan has an entry for this day. In that case it sets the
     * time, picker and normal copies from that entry.
     */
    public boolean getNormalPickup(PickupDay day, int i) {
        if (schedule == null || schedule.RecurringAttendance == null || schedule.RecurringAttendance.Weeks == null || schedule.RecurringAttendance.Weeks.length <= 0) {
            return false;
        }

        ScheduleRecurringAttendance recurring = schedule.RecurringAttendance;
        List<ScheduleWeeks> weeks = createAndSortList(recurring.Weeks);

        Calendar recurringStartDate = Calendar.getInstance(Config.locale);
        recurringStartDate.setTime(recurring.FromDate);
        // Both dates are moved to the first day of their weeks under Config.locale, so the week
        // difference counts whole weeks.
        recurringStartDate.set(Calendar.DAY_OF_WEEK, recurringStartDate.getFirstDayOfWeek());
        Calendar currentWeek = Calendar.getInstance(Config.locale);
        currentWeek.setTime(day.getCalendar().getTime());
        currentWeek.set(Calendar.DAY_OF_WEEK, currentWeek.getFirstDayOfWeek());

        // The week count from the plan's start, modulo the number of weeks, picks the rotating
        // week. For example, with two sorted weeks and a day five weeks after the start, 5 % 2 = 1
        // selects the second week.
        int weekIndex = ViewUtils.getWeeksBetween(recurringStartDate.getTime(), currentWeek.getTime()) % weeks.size();
        ScheduleWeeks week = weeks.get(weekIndex);

        if (week.Days == null) {
            return false;
        }

        // Shifts the offset so Monday (offset 0) asks for index 1 and Sunday (offset 6) asks for
        // index 0. This relies on date being a Monday, which fetchData ensures.
        int adjustedIndex = (i + 1) % 7;
        ScheduleDays weekDay = week.getDay(adjustedIndex);

        if (weekDay == null) {
            return false;
        }

        Calendar setDate = Calendar.getInstance(Config.locale);
        setDate.setTime(day.getCalendar().getTime());
        // Same "HH:mm" parsing as in getOverride: for example, "15:30" sets 15 hours and 30
        // minutes on the day's date.
        String[] timeSplit = weekDay.Departs.split(":");
        setDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeSplit[0]));
        setDate.set(Calendar.MINUTE, Integer.parseInt(timeSplit[1]));
        day.setTime(setDate);
        day.setNormalCalendar(setDate);
        day.setScheduleDay(weekDay);
        day.setNormalScheduleDay(weekDay);

        // A ProxyId of 0 means a named alternate with id -1. An id that matches no person or bus
        // leaves both pickers unset.
        if (weekDay.ProxyId == 0) {
            day.setPicker(new PickupPerson(weekDay.Alternate, -1));
            day.setNormalPicker(new PickupPerson(weekDay.Alternate, -1));
        } else {
            GenericPickup pickupPerson = getPickupPerson(weekDay.ProxyId);
            if (pickupPerson != null) {
                day.setPicker(pickupPerson);
                day.setNormalPicker(pickupPerson);
            }
        }
        return true;
    }

    /**
     * Keeps the current time of day and moves to Monday within the current week as Config.locale
     * defines it. In a locale whose weeks start on Sunday, calling this on a Sunday yields the
     * following day.
     */
    public Calendar getLastMonday() {
        Calendar calendar = Calendar.getInstance(Config.locale);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return calendar;
    }

    /**
     * Persons are searched before buses, so an id present in both resolves to the person. It
     * returns null when neither matches.
     */
    public GenericPickup getPickupPerson(int proxyId) {
        for (PickupPerson pickupPerson : pickupPersons) {
            if (pickupPerson.getId() == proxyId) {
                return pickupPerson;
            }
        }
        for (PickupBus pickupBus : pickupBuses) {
            if (pickupBus.getId() == proxyId) {
                return pickupBus;
            }
        }
        return null;
    }

    /**
     * Uses the same rotating-week calculation as getNormalPickup and returns that week's Title. It
     * returns an empty string when there is no recurring plan.
     */
    public String getWeekName(Calendar date) {
        if (schedule == null || schedule.RecurringAttendance == null || schedule.RecurringAttendance.Weeks == null ||
                schedule.RecurringAttendance.Weeks.length <= 0) {
            return "";
        }

        ScheduleRecurringAttendance recurring = schedule.RecurringAttendance;
        List<ScheduleWeeks> weeks = createAndSortList(recurring.Weeks);

        Calendar recurringStartDate = Calendar.getInstance(Config.locale);
        recurringStartDate.setTime(recurring.FromDate);
        recurringStartDate.set(Calendar.DAY_OF_WEEK, recurringStartDate.getFirstDayOfWeek());
        Calendar currentWeek = Calendar.getInstance(Config.locale);
        currentWeek.setTime(date.getTime());
        currentWeek.set(Calendar.DAY_OF_WEEK, currentWeek.getFirstDayOfWeek());

        int weekIndex = ViewUtils.getWeeksBetween(recurringStartDate.getTime(), currentWeek.getTime()) % weeks.size();
        ScheduleWeeks week = weeks.get(weekIndex);

        return week.Title;
    }

    /**
     * Each load-more appends one more week through fetchData. The listener is built on
     * mLayoutManager, which must already be set.
     */
    private void scrollSetup() {
        mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {

            @Override
            public void onLoadMore(int currentPage) {
                DebugLogger.log("Load More: ", currentPage);
                fetchData();
            }

            @Override
            public void onScrollChange(int currentPage, int totalItems) {
                // We can get scroll updates here, if needed.
            }
        };
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks the adapter to run its queued work before the fragment leaves the screen, then records
     * the first fully visible row.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            adapter.executeQueueNow();
        }

        /* Save last seen position*/
        if (recyclerView != null) {
            mLastFirstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The pager position indexes childrenWithAccess. A full refresh reloads everything for the
     * newly selected child.
     */
    @Override
    public void pageChanged(int position) {
        currentSelectedChild = childrenWithAccess.get(position);
        refresh();
    }

    /**
     * The rolling-plan button is hidden when the role lacks that feature, but it is still titled
     * and wired.
     */
    public void initFab(View view) {
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.pickup_fab_menu);

        FloatingActionButton fabPostBtn = (FloatingActionButton) view.findViewById(R.id.pickup_fab_overwrite);
        fabPostBtn.setTitle(context.getString(R.string.CheckInAndOut));
        fabPostBtn.setOnClickListener(this);

        FloatingActionButton fabRollingBtn = (FloatingActionButton) view.findViewById(R.id.pickup_fab_rolling);
        if (Config.role_has_attendance_rolling_week == false) {
            fabRollingBtn.setVisibility(View.GONE);
        }
        fabRollingBtn.setTitle(getString(R.string.pickup_rolling_week_plan));
        fabRollingBtn.setOnClickListener(this);
    }

    /**
     * The menu collapses first so it is closed whichever button was used.
     */
    @Override
    public void onClick(View v) {
        if (fabMenu != null) {
            fabMenu.collapse();
        }
        switch (v.getId()) {
            case R.id.pickup_fab_overwrite:
                // Unlike a row tap, no day or position is sent. The returned position therefore
                // defaults to 0, which makes updateDayItemWithOverride do a full refresh.
                Intent intent = new Intent(getActivity(), PickupSingleDayCreateActivity.class);
                intent.putExtra("childId", currentSelectedChild.id);
                intent.putExtra("pickupPersons", pickupPersons);
                intent.putExtra("pickupBuses", pickupBuses);
                startActivityForResult(intent, 300);
                break;
            case R.id.pickup_fab_rolling:
                // Replaces this screen with the rolling week plan through the hosting activity.
                PickupRollingFragment rollingFragment = PickupRollingFragment.newInstance();
                BNetActivity activity = (BNetActivity) getActivity();
                activity.switchFragment(rollingFragment);
                break;
        }
    }

    /**
     * Any returned intent is handled the same way, whatever the request or result code. A missing
     * position becomes 0 and a missing child id becomes 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            PickupOverride override = (PickupOverride) intent.getSerializableExtra("overrideDay");
            int position = intent.getIntExtra("position", 0);
            int childId = intent.getIntExtra("childId", 0);
            PickupDay day = (PickupDay) intent.getSerializableExtra("day");
            updateDayItemWithOverride(override, position, childId, day);
        }
    }

    /**
     * Uses the default Calendar instance rather than Config.locale. Its only use is the same-day
     * comparison and row lookup.
     */
    private Calendar dateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }


    /* Interfaces*/
    public interface OnItemClick {
        /**
         * Receives the adapter position of the tapped row.
         */
        void itemClicked(int position);
    }
}
