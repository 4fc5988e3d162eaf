/*
 * Caches calendar days fetched over the network and answers filtered queries about them for the
 * calendar screens. A single shared instance, obtained through instance(Context), keeps a
 * day-keyed map of CalendarDay objects, the absence intervals found in them and the date range
 * dateFrom..dateTo taken as loaded. requestDay and requestDayInterval compare the wanted dates
 * with that range and call requestDays for the missing part. The response handler of requestDays
 * fills the maps, widens the range, rebuilds the event-day markers and then calls the listener
 * that was current when the fetch started. Item queries go through getItemsForDateWithFilter,
 * which applies the selected-children and hidden-type filters.
 */
package dk.velberel.bnet.calendar.util;

import android.content.Context;

import com.applandeo.materialcalendarview.EventDay;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.models.AbsenceDateInterval;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.calendar.models.CalendarDay;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.AbsenceCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarDayManager {

    /**
     * Shared instance, created lazily by instance(Context); resetManager empties its data rather
     * than replacing it.
     */
    public static CalendarDayManager instance;

    public Date selectedDate = new Date();
    public Date currentDate = new Date();

    /**
     * Bounds of the range treated as loaded. Both start as the moment of construction and are
     * widened in requestDays whenever a returned day lies before or after them; resetManager sets
     * them back to now.
     */
    public Date dateFrom = new Date();
    public Date dateTo = new Date();
    /**
     * Days a single-date fetch reaches beyond the loaded range, e.g. with 120 a date after dateTo
     * fetches dateTo to dateTo plus 120 days.
     */
    public int autoFetchDays = 120;

    /**
     * Days keyed by DateUtil.dayString; only days returned with at least one item are stored, so a
     * missing key means either no items or not fetched.
     */
    public Map<String, CalendarDay> dictDay = new HashMap<>();
    /**
     * Latest absence item seen for each day key, written by setupAbsence.
     */
    public Map<String, AbsenceCalendarItem> dictAbsenceDayMark = new HashMap<>();

    /**
     * Absence intervals collected from fetched absence items; getAbsence scans the whole list on
     * every date lookup.
     */
    public List<AbsenceDateInterval> arrAbsenceIntervals = new ArrayList<>();

    /**
     * Non-null while a fetch is pending, which is what isRequesting reports; holds only the most
     * recently started fetch.
     */
    public VolleyFeedHandles vfh;
    public Context ctx;
    public CalendarDayManagerListener callback;

    /**
     * Month-view markers built by buildEventDays; getEventDays filters them on each call instead
     * of storing the filtered result.
     */
    public List<EventDay> eventDaysPremade = new ArrayList<>();
    /**
     * Item types the user has hidden: an item whose type is listed is left out of every filtered
     * query.
     */
    public List<CalendarItemType> filterItemsActivated = new ArrayList<>();
    /**
     * Children whose items are shown; holds every profile child when the instance is first
     * created.
     */
    public List<Child> childrenSelected = new ArrayList<>();

    /**
     * Appends one marker per cached day to eventDaysPremade without clearing it first. Absence
     * days get the vacation or sickness icon chosen by absencePriority, an absence day whose
     * priority is Unknown gets no marker, and every other day gets the plain event indicator.
     */
    private void buildEventDays() {

        for (String key : dictDay.keySet()) {

            CalendarDay day = dictDay.get(key);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day.day);

            Boolean absence = isDateAbsence(day.day);

            if (absence) {

                CalendarAbsenceType absenceType = absencePriority(absenceTypes(day.day));

                if (absenceType == CalendarAbsenceType.DayOff) {
                    EventDay eventDay = new EventDay(calendar, R.drawable.calendar_icon_vacation);
                    eventDaysPremade.add(eventDay);
                } else if (absenceType == CalendarAbsenceType.Illness) {
                    EventDay eventDay = new EventDay(calendar, R.drawable.calendar_icon_sickness);
                    eventDaysPremade.add(eventDay);
                }

            } else {
                EventDay eventDay = new EventDay(calendar, R.drawable.calendar_month_event_indicator);
                eventDaysPremade.add(eventDay);
            }
        }
    }

    private boolean doesDateHasFilteredItems(Date date) {

        boolean value = false;

        List<BaseCalendarItem> filteredItems = getItemsForDateWithFilter(date);
        if (filteredItems.size() > 0) {
            value = true;
        }

        return value;
    }

    /**
     * Keeps only markers whose date still has items after the child and type filters, so hiding a
     * type removes the marker of a day that only had that type.
     */
    private List<EventDay> filterEventDays(List<EventDay> unfilteredEventDays) {

        List<EventDay> filteredEventdays = new ArrayList<>();
        for (EventDay eventDay : unfilteredEventDays) {
            if (doesDateHasFilteredItems(eventDay.getCalendar().getTime())) {
                filteredEventdays.add(eventDay);
            }
        }

        return filteredEventdays;
    }

    /**
     * Returns each stored interval containing the date, skipping any that contains already finds
     * in the result.
     */
    private List<AbsenceDateInterval> getAbsence(Date date) {

        List<AbsenceDateInterval> arrAbsence = new ArrayList<>();

        for (AbsenceDateInterval dateInterval : arrAbsenceIntervals) {

            if (dateInterval.isDateInInterval(date)) {
                if (!arrAbsence.contains(dateInterval)) {
                    arrAbsence.add(dateInterval);
                }
            }
        }

        return arrAbsence;

    }

    /**
     * Returns the cached day's own item list (not a copy), a new empty list for a day without an
     * entry, and null when the date is null.
     */
    private List<BaseCalendarItem> getItemsForDate(Date date) {

        List<BaseCalendarItem> items = null;
        if (date != null) {

            String dayKey = DateUtil.dayString(date);
            CalendarDay calendarDay = dictDay.get(dayKey);
            if (calendarDay != null) {
                if (calendarDay.calendarItems != null) {
                    items = calendarDay.calendarItems;
                }
            }

            if (items == null) {
                items = new ArrayList<>();
            }
        }

        return items;
    }

    private List<BaseCalendarItem> getItemsForSelectedDate() {

        List<BaseCalendarItem> items = null;
        if (selectedDate != null) {
            String dayKey = DateUtil.dayString(selectedDate);
            CalendarDay calendarDay = dictDay.get(dayKey);
            if (calendarDay != null) {
                if (calendarDay.calendarItems != null) {
                    items = calendarDay.calendarItems;
                }
            }
            if (items == null) {
                items = new ArrayList<>();
            }
        }

        return items;
    }

    /**
     * Creates the shared instance on first call with every profile child selected, and stores the
     * given context on every call, so later fetches use the most recent caller's context.
     */
    public static CalendarDayManager instance(Context ctx) {
        if (instance == null) {
            instance = new CalendarDayManager();
            instance.addFilterChildAsSelected(Profile.getInstance().getChildList());
        }

        instance.ctx = ctx;
        return instance;
    }

    /**
     * True when any recipient id equals the id of any selected child; with no children selected
     * nothing matches.
     */
    private boolean isRecipientInSelectedChildren(int[] arrRecipients) {
        Boolean isRecipientSelected = false;

        for(Child child : childrenSelected) {

            for (int recipientId : arrRecipients) {
                if (recipientId == child.id) {
                    isRecipientSelected = true;
                }
            }
        }

        return isRecipientSelected;
    }

    /**
     * The parameters shadow the fields of the same name, which is why the response handler uses
     * CalendarDayManager.this to widen the loaded range.
     */
    private void requestDays(Date dateFrom, Date dateTo) {

        vfh = new VolleyFeedHandles(ctx);
        // Fetches may overlap, so each one tells the listener it was started for, not a later one.
        final CalendarDayManagerListener listener = callback;

        String fromDateString = DateUtil.dayString(dateFrom);
        String toDateString = DateUtil.dayString(dateTo);

        vfh.getCalendarData(fromDateString, toDateString, new NetworkListener<CalendarDay[]>() {
            @Override
            public void onError(String message, int statusCode) {
                // The listener is told once and vfh is cleared so isRequesting turns false.
                if (listener != null) {
                    listener.requestedCalendarContentFailed();
                }
                callback = null;

                vfh = null;
            }

            @Override
            public void acceptResponse(CalendarDay[] response) {

                // Absence items are registered for every returned day, and the loaded range is
                // widened by every returned day, including days that are not stored because they
                // have no items.
                for (CalendarDay day : response) {

                    for (BaseCalendarItem item : day.calendarItems) {

                        if (item.itemType == CalendarItemType.Absence) {

                            AbsenceCalendarItem absenceDay = (AbsenceCalendarItem) item;
                            setupAbsence(absenceDay, day.day);
                        }
                    }

                    if (day.calendarItems.size() > 0) { // Only store days, that has any items
                        String key = DateUtil.dayString(day.day);
                        dictDay.put(key, day);
                    }

                    if (day.day.after(CalendarDayManager.this.dateTo)) {
                        CalendarDayManager.this.dateTo = day.day;
                    }

                    if (day.day.before(CalendarDayManager.this.dateFrom)) {
                        CalendarDayManager.this.dateFrom = day.day;
                    }
                }

                // Markers are rebuilt before the listener runs so a view refreshing inside the
                // callback already sees the new days.
                buildEventDays();
                if (listener != null) {
                    listener.requestedCalendarContentReady();
                }
                callback = null;

                vfh = null;
            }
        });
    }

    /**
     * Picks the range like the public requestDay but reports to the listener already in callback;
     * when no fetch is needed it calls that listener directly, so callback must be set beforehand.
     */
    private void requestDay(Date date) {

        Date newDateFrom = DateUtil.addDays(-autoFetchDays, dateFrom);
        Date newDateTo = DateUtil.addDays(autoFetchDays, dateTo);


        if (date.after(dateTo) && date.before(dateFrom)) {
            requestDays(newDateFrom, newDateTo);
        } else if (date.after(dateTo)) {
            requestDays(dateTo, newDateTo);
        } else if (date.before(dateFrom)) {
            requestDays(newDateFrom, dateFrom);
        } else {

            callback.requestedCalendarContentReady();
            callback = null;
        }
    }

    /**
     * Stores the item under the day's key and, when it has a start date, adds an interval from its
     * start date, end date and type. An item returned on several days adds an interval each time;
     * getAbsence drops repeats only as far as contains treats them as equal.
     */
    private void setupAbsence(AbsenceCalendarItem absenceDay, Date date) {

        String key = DateUtil.dayString(date);
        dictAbsenceDayMark.put(key, absenceDay);

        if (absenceDay.startDate != null) {
            AbsenceDateInterval dateInterval = new AbsenceDateInterval(absenceDay.startDate, absenceDay.endDate, absenceDay.AbsenceType);
            arrAbsenceIntervals.add(dateInterval);
        }
    }

    /**
     * Illness outranks DayOff when a day has both; an empty list, or one with neither type, yields
     * Unknown.
     */
    public CalendarAbsenceType absencePriority(List<CalendarAbsenceType> arrAbsenceTypes) {

        if (arrAbsenceTypes.contains(CalendarAbsenceType.Illness)) {
            return CalendarAbsenceType.Illness;
        }
        if (arrAbsenceTypes.contains(CalendarAbsenceType.DayOff)) {
            return CalendarAbsenceType.DayOff;
        }

        return CalendarAbsenceType.Unknown;
    }

    /**
     * Distinct absence types of all intervals covering the date, in the order the intervals were
     * stored.
     */
    public List<CalendarAbsenceType> absenceTypes(Date date) {

        List<AbsenceDateInterval> arrAbsences = getAbsence(date);

        List<CalendarAbsenceType> arrAbsenceTypes = new ArrayList<>();

        for (AbsenceDateInterval dateInterval : arrAbsences) {
            if (!arrAbsenceTypes.contains(dateInterval.getAbsenceType())) {
                arrAbsenceTypes.add(dateInterval.getAbsenceType());
            }
        }

        return arrAbsenceTypes;
    }

    public void addFilterChildAsSelected(Child child) {
        childrenSelected.add(child);
    }

    public void addFilterChildAsSelected(List<Child> children) {
        childrenSelected.addAll(children);
    }

    /**
     * Maps the child selection to a position in a filter list whose entry 0 stands for all
     * children when the profile has more than one child. Example: profile children A, B and C with
     * only B selected gives indexOf 1 plus 1, so 2; with a single profile child the index is that
     * child's own position. Several selected children, or none, give 0.
     */
    public int childFilterIndexToShow() {

        int index = 0; // All

        if (childrenSelected.size() > 1) {
            index = 0;
        } else if (childrenSelected.size() == 1) {
            if (Profile.getInstance().getChildList().size() > 1) {
                index = Profile.getInstance().getChildList().indexOf(childrenSelected.get(0)) + 1; // +1 in order to "All" doesn't take an index
            } else {
                index = Profile.getInstance().getChildList().indexOf(childrenSelected.get(0));
            }
        }

        return index;
    }

    public void clearFilterChildred() {
        childrenSelected.clear();
    }

    public void clearTypeFilter() {
        filterItemsActivated.clear();
    }

    /**
     * Builds markers only when none exist yet, then filters them against the current child and
     * type filters.
     */
    public List<EventDay> getEventDays() {

        if (eventDaysPremade != null && eventDaysPremade.size() > 0) {
            return filterEventDays(eventDaysPremade);

        } else {
            buildEventDays();
            return filterEventDays(eventDaysPremade);
        }
    }

    public List<BaseCalendarItem> getItemsForCurrentDateWithFilter() {

        return getItemsForDateWithFilter(currentDate);
    }

    /**
     * Keeps items addressed to a selected child and not of a hidden type. InstitutionHoliday items
     * go to the front, each new one ahead of earlier ones, so items A, H1, B, H2 (H being
     * holidays) become H2, H1, A, B.
     */
    public List<BaseCalendarItem> getItemsForDateWithFilter(Date date) {

        List<BaseCalendarItem> unfilteredItems = getItemsForDate(date);
        List<BaseCalendarItem> filteredItems = new ArrayList<>();

        Boolean isRecipient = false;
        for (BaseCalendarItem item : unfilteredItems) {

                isRecipient = isRecipientInSelectedChildren(item.getRecipientIds());

            if (isRecipient && !filterItemsActivated.contains(item.itemType)) {

                if (item.itemType == CalendarItemType.InstitutionHoliday) {
                    filteredItems.add(0, item);
                } else {
                    filteredItems.add(item);
                }
            }
        }

        return filteredItems;
    }

    public List<BaseCalendarItem> getItemsForDatesWithFilter(List<Date> dates) {

        List<BaseCalendarItem> items = new ArrayList<>();

        for (Date date : dates) {
            items.addAll(getItemsForDateWithFilter(date));
        }

        return items;
    }

    public List<BaseCalendarItem> getItemsForSelectedDateWithFilter() {

        return getItemsForDateWithFilter(selectedDate);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public boolean hasDateAnyCalendarItems(Date date) {

        List<BaseCalendarItem> dateItems = getItemsForDateWithFilter(date);
        return dateItems != null && dateItems.size() > 0;
    }

    /**
     * Tests the date against the loaded range dateFrom..dateTo through DateUtil.isDateInInterval.
     */
    public boolean hasDateBeenCached(Date date) {

        Boolean hasCached = DateUtil.isDateInInterval(date, dateFrom, dateTo);

        return hasCached;
    }

    /**
     * Checks only the two ends of the interval against the loaded range.
     */
    public boolean hasDateIntervalBeenCached(Date fromDate, Date toDate) {

        boolean fromInCache = hasDateBeenCached(fromDate);
        boolean toInCache = hasDateBeenCached(toDate);

        return fromInCache && toInCache;
    }

    /**
     * Compares only the number of selected children with the profile's child count, then reports
     * any hidden type.
     */
    public boolean isAnyFilterActive() {

        boolean isActive = false;

        if (Profile.getInstance().childList.size() != childrenSelected.size()) {
            isActive = true;
        }
        if (filterItemsActivated.size() > 0) {
            isActive = true;
        }

        return isActive;
    }

    public boolean isDateAbsence(Date date) {

        return getAbsence(date).size() > 0;
    }

    public boolean isFilterTypeActivated(CalendarItemType itemType) {

        if (filterItemsActivated.contains(itemType)) {
            return true;
        }
        return false;
    }

    public boolean isRequesting() {

        return vfh != null;
    }

    /**
     * Stores the listener as callback first, because requestDays captures callback when it starts.
     */
    public void requestDay(Date date, CalendarDayManagerListener listener) {

        this.callback = listener;

        Date newDateFrom = DateUtil.addDays(-autoFetchDays, dateFrom);
        Date newDateTo = DateUtil.addDays(autoFetchDays, dateTo);

        // Example for other dates: a date after dateTo fetches dateTo to dateTo plus
        // autoFetchDays, a date before dateFrom fetches dateFrom minus autoFetchDays to dateFrom,
        // and a date inside the range answers at once and leaves callback set.
        Boolean isSameDay = DateUtil.isSameDay(date, new Date());

        // Today always refetches the range widened by autoFetchDays on both sides. Other dates
        // fetch only the missing side, also while another request is in flight.
        if (isSameDay) {
            requestDays(newDateFrom, newDateTo);

        } else {

            if (date.after(dateTo) && date.before(dateFrom)) {
                requestDays(newDateFrom, newDateTo);
            } else if (date.after(dateTo)) {
                requestDays(dateTo, newDateTo);
            } else if (date.before(dateFrom)) {
                requestDays(newDateFrom, dateFrom);
            } else {

                listener.requestedCalendarContentReady();
            }
        }
    }

    /**
     * With both ends uncached the fetch covers fromDate..toDate when the interval spans the whole
     * loaded range, dateTo..toDate when both ends lie after dateTo, and fromDate..dateFrom when
     * both lie before dateFrom.
     */
    public void requestDayInterval(Date fromDate, Date toDate, CalendarDayManagerListener listener) {

        this.callback = listener;

        // Fetched also while another request is in flight. When only one end of the interval is
        // uncached, the fetch starts or stops at the edge of the cache instead of covering the
        // whole interval.
        if (!hasDateBeenCached(fromDate) && !hasDateBeenCached(toDate)) {
            requestDays(fromDate.before(dateFrom) ? fromDate : dateTo, toDate.after(dateTo) ? toDate : dateFrom);

        } else if (!hasDateBeenCached(fromDate)) {
            requestDays(fromDate, dateFrom);

        } else if (!hasDateBeenCached(toDate)) {
            requestDays(dateTo, toDate);

        } else {
            listener.requestedCalendarContentReady();
        }
    }

    /**
     * Discards all cached days, absences and markers and resets the loaded range and selected date
     * to now, while keeping the child and type filters and currentDate.
     */
    public void resetManager() {

        // Fetches may overlap and vfh holds only the latest, so every calendar fetch is cancelled.
        new VolleyFeedHandles(ctx).cancelRequest("getCalendarData");

        // Clearing vfh makes isRequesting report false at once.
        vfh = null;
        callback = null;

        dateFrom = new Date();
        dateTo = new Date();
        dictDay = new HashMap<>();
        dictAbsenceDayMark = new HashMap<>();
        arrAbsenceIntervals = new ArrayList<>();
        eventDaysPremade = new ArrayList<>();

        selectedDate = new Date();
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * Adding a type hides its items; calling again with the same type shows them.
     */
    public void toggleFilterType(CalendarItemType itemType) {

        if (filterItemsActivated.contains(itemType)) {
            filterItemsActivated.remove(itemType);
        } else {
            filterItemsActivated.add(itemType);
        }
    }
}
