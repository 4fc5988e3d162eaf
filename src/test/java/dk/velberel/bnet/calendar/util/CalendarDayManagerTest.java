/*
 * Tests CalendarDayManager, a singleton that fetches calendar items for day intervals from the
 * stubbed backend, caches them per day and answers item, filter, absence and month-event queries.
 * setUp installs a profile with children 7 and 9 and resets the static instance, so each test
 * starts with a new manager and cache; tearDown clears both. Requests finish asynchronously, so
 * tests poll with Backend.await on a ready flag, on isRequesting or on the cached items. Later
 * tests cover how a request is widened to join the days already loaded around today, and how
 * overlapping requests each reach their own listener.
 */
package dk.velberel.bnet.calendar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.applandeo.materialcalendarview.EventDay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import stubs.backend.BackendStub;

@RunWith(AppTestRunner.class)
public class CalendarDayManagerTest {

    /**
     * There are three days. The first holds an activity and a three-day absence, both for child 7.
     * The second holds a diary for child 9. The third is empty, which shows that days without
     * items are cached but never marked as events.
     */
    private static final String DAYS = "["
            + "{\"Day\":\"2030-03-04T00:00:00\",\"CalendarItems\":["
            + "{\"Id\":\"5\",\"ItemType\":\"Activity\",\"Title\":\"Trip\",\"StartDate\":\"2030-03-04T09:00:00\",\"EndDate\":\"2030-03-04T12:00:00\",\"Recipients\":[{\"Id\":7}]},"
            + "{\"Id\":\"6\",\"ItemType\":\"Absence\",\"AbsenceType\":\"DayOff\",\"Title\":\"Off\",\"StartDate\":\"2030-03-04T00:00:00\",\"EndDate\":\"2030-03-06T23:00:00\",\"Recipients\":[{\"Id\":7}]}]},"
            + "{\"Day\":\"2030-03-05T00:00:00\",\"CalendarItems\":["
            + "{\"Id\":\"8\",\"ItemType\":\"Diary\",\"Title\":\"Diary\",\"StartDate\":\"2030-03-05T10:00:00\",\"Recipients\":[{\"Id\":9}]}]},"
            + "{\"Day\":\"2030-03-10T00:00:00\",\"CalendarItems\":[]}]";

    // A new manager has only today cached, so an interval after it is fetched from today on.
    private static final String INTERVAL = "/calendar/calendaritems/" + DateUtil.dayString(new Date()) + "/2030-03-10";

    /**
     * Built fresh in setUp and read by every test.
     */
    private CalendarDayManager manager;
    /**
     * Set to true by the listeners below and never reset within a test, so it only tells that some
     * request has finished.
     */
    private boolean ready;
    /**
     * A shared listener for tests that only need to know when a request finished.
     */
    private final CalendarDayManagerListener whenReady = new CalendarDayManagerListener() {
        @Override
        public void requestedCalendarContentReady() {
            ready = true;
        }

        @Override
        public void requestedCalendarContentFailed() {
        }
    };

    @Before
    public void setUp() {
        Profile profile = new Profile();
        profile.id = 1;
        profile.childList = new ArrayList<>();
        for (int id : new int[]{7, 9}) {
            Child child = new Child();
            child.id = id;
            profile.childList.add(child);
        }
        Profile.setSelf(profile);
        // Clearing the static before calling instance makes the factory build a new manager,
        // instead of returning one left by an earlier test.
        CalendarDayManager.instance = null;
        manager = CalendarDayManager.instance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        CalendarDayManager.instance = null;
        Profile.setSelf(null);
    }

    /**
     * This parses in local time. The tests pass midday times to show that lookups match by day,
     * not by exact instant.
     */
    private static Date day(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    /**
     * load requests a fixed interval and blocks until its listener sets ready; it must not be used
     * twice in one test, since ready is never reset.
     */
    private void load() throws Exception {
        manager.requestDayInterval(day("2030-03-01 00:00"), day("2030-03-10 00:00"), new CalendarDayManagerListener() {
            @Override
            public void requestedCalendarContentReady() {
                ready = true;
            }

            @Override
            public void requestedCalendarContentFailed() {
            }
        });
        Backend.await(() -> ready);
    }

    @Test
    public void turnsTheItemsIntoDaysAbsencesAndMonthEvents() throws Exception {
        Backend.fresh().on("GET", INTERVAL, 200, DAYS);
        load();

        // A midday lookup still finds both items of that day, with the absence second as in the
        // response.
        List<BaseCalendarItem> items = manager.getItemsForDateWithFilter(day("2030-03-04 12:00"));
        assertEquals(2, items.size());
        assertEquals(CalendarItemType.Absence, items.get(1).itemType);
        // The absence covers its days from the start of the first.
        assertTrue(manager.isDateAbsence(day("2030-03-04 00:00")));
        assertTrue(manager.isDateAbsence(day("2030-03-05 12:00")));
        // absenceTypes collects the absence types covering that day and absencePriority picks one
        // of them. With only the DayOff absence present, the result is DayOff.
        assertEquals(CalendarAbsenceType.DayOff, manager.absencePriority(manager.absenceTypes(day("2030-03-05 12:00"))));
        // This date lies past the absence's last day, so it is not an absence.
        assertFalse(manager.isDateAbsence(day("2030-03-08 12:00")));
        // The whole returned range is cached, days without items included.
        assertTrue(manager.hasDateIntervalBeenCached(day("2030-03-01 00:00"), day("2030-03-10 00:00")));
        // The month marks the days that have items; days without items are not stored.
        List<String> eventDays = new ArrayList<>();
        for (EventDay eventDay : manager.getEventDays()) {
            eventDays.add(DateUtil.dayString(eventDay.getCalendar().getTime()));
        }
        // getEventDays gives no ordering the test relies on, so the day strings are sorted before
        // comparing.
        eventDays.sort(null);
        assertEquals(Arrays.asList("2030-03-04", "2030-03-05"), eventDays);
    }

    @Test
    public void filtersByChildAndType() throws Exception {
        Backend.fresh().on("GET", INTERVAL, 200, DAYS);
        load();

        // Before any filter, the diary day shows child 9's item.
        assertTrue(manager.hasDateAnyCalendarItems(day("2030-03-05 12:00")));
        // The filter is emptied first, so that selecting child 7 leaves only child 7.
        manager.clearFilterChildred();
        manager.addFilterChildAsSelected(Profile.getInstance().getChildById(7));
        // Child 9's diary is hidden now. Only the first day keeps an event, since both its items
        // belong to child 7.
        assertFalse(manager.hasDateAnyCalendarItems(day("2030-03-05 12:00")));
        assertTrue(manager.isAnyFilterActive());
        assertEquals(1, manager.getEventDays().size());

        // Toggling the activity type leaves one of child 7's two items on the first day.
        manager.toggleFilterType(CalendarItemType.Activity);
        assertEquals(1, manager.getItemsForDateWithFilter(day("2030-03-04 12:00")).size());
    }

    @Test
    public void anIntervalAfterTheDaysLoadedAroundTodayAlsoLoadsTheDaysInBetween() throws Exception {
        Date now = new Date();
        // edge is today plus autoFetchDays, the far end of the window the manager loads around
        // today.
        String edge = DateUtil.dayString(DateUtil.addDays(manager.autoFetchDays, now));
        // The first route serves requestDay(now) over today minus to plus autoFetchDays. The
        // second serves the later interval, which is fetched from edge rather than from its
        // requested start, so it joins the cached window with no gap. Its response includes an
        // item on a day before the requested start, between the two ranges.
        BackendStub backend = Backend.fresh()
                .on("GET", "/calendar/calendaritems/" + DateUtil.dayString(DateUtil.addDays(-manager.autoFetchDays, now)) + "/" + edge, 200,
                        "[{\"Day\":\"" + edge + "T00:00:00\",\"CalendarItems\":[]}]")
                .on("GET", "/calendar/calendaritems/" + edge + "/2030-03-10", 200, "["
                        + "{\"Day\":\"2030-02-20T00:00:00\",\"CalendarItems\":["
                        + "{\"Id\":\"12\",\"ItemType\":\"Activity\",\"Title\":\"Zoo\",\"StartDate\":\"2030-02-20T09:00:00\",\"Recipients\":[{\"Id\":7}]}]},"
                        + "{\"Day\":\"2030-03-10T00:00:00\",\"CalendarItems\":[]}]");
        // The window around today is loaded first and fills the cache that the next request is
        // measured against.
        manager.requestDay(now, whenReady);
        Backend.await(() -> ready);

        manager.requestDayInterval(day("2030-03-01 00:00"), day("2030-03-10 00:00"), whenReady);
        // ready is already true from the first request, so the test waits for the manager to stop
        // requesting instead.
        Backend.await(() -> !manager.isRequesting());

        // The last calendar GET proves the second fetch started at edge.
        assertEquals("/calendar/calendaritems/" + edge + "/2030-03-10", backend.last("GET", "/calendar/").path());
        // A day between the two ranges shows its item instead of counting as a cached empty day.
        assertTrue(manager.hasDateAnyCalendarItems(day("2030-02-20 12:00")));
    }

    @Test
    public void todayAskedForWhileAnIntervalIsLoadingLoadsBoth() throws Exception {
        Date now = new Date();
        String today = DateUtil.dayString(now);
        // Both the interval route and the window around today are stubbed; the window's response
        // puts one item for child 7 on today.
        Backend.fresh().on("GET", INTERVAL, 200, DAYS)
                .on("GET", "/calendar/calendaritems/" + DateUtil.dayString(DateUtil.addDays(-manager.autoFetchDays, now))
                        + "/" + DateUtil.dayString(DateUtil.addDays(manager.autoFetchDays, now)), 200, "["
                        + "{\"Day\":\"" + today + "T00:00:00\",\"CalendarItems\":["
                        + "{\"Id\":\"13\",\"ItemType\":\"Activity\",\"Title\":\"Song\",\"StartDate\":\"" + today + "T09:00:00\",\"Recipients\":[{\"Id\":7}]}]}]");

        // The interval is requested first, and today is requested while it is still in flight;
        // neither request may be dropped.
        manager.requestDayInterval(day("2030-03-01 00:00"), day("2030-03-10 00:00"), whenReady);
        manager.requestDay(now, whenReady);

        Date inInterval = day("2030-03-05 12:00");
        // Both days must end up with items, which shows that each fetch was made and stored.
        Backend.await(() -> manager.hasDateAnyCalendarItems(inInterval) && manager.hasDateAnyCalendarItems(now));
        assertTrue(ready);
    }

    /** The two intervals lie on either side of today, so each is fetched on its own, and each listener hears of its own days. */
    @Test
    public void anIntervalAskedForWhileAnotherIsLoadingIsLoadedAndEachListenerHearsOfItsOwnDays() throws Exception {
        // The earlier interval lies before today, so its fetch runs from its own start up to today
        // to join the cached day.
        Backend.fresh().on("GET", INTERVAL, 200, DAYS)
                .on("GET", "/calendar/calendaritems/2020-01-01/" + DateUtil.dayString(new Date()), 200, "["
                        + "{\"Day\":\"2020-01-06T00:00:00\",\"CalendarItems\":["
                        + "{\"Id\":\"14\",\"ItemType\":\"Activity\",\"Title\":\"Skating\",\"StartDate\":\"2020-01-06T09:00:00\",\"Recipients\":[{\"Id\":7}]}]}]");
        Date later = day("2030-03-04 12:00");
        Date earlier = day("2020-01-06 12:00");
        // Collects the dates whose listeners found their own days' items when told.
        List<Date> told = new ArrayList<>();

        // Each interval gets a listener tied to a date inside that interval.
        manager.requestDayInterval(day("2030-03-01 00:00"), day("2030-03-10 00:00"), toldOf(later, told));
        manager.requestDayInterval(day("2020-01-01 00:00"), day("2020-01-10 00:00"), toldOf(earlier, told));

        // Two entries mean both listeners fired, each after its own days had been stored.
        Backend.await(() -> told.size() == 2);
        assertTrue(told.contains(later) && told.contains(earlier));
    }

    /** A listener that, when told ready, notes its date if that date's items have come by then. */
    private CalendarDayManagerListener toldOf(Date date, List<Date> told) {
        return new CalendarDayManagerListener() {
            @Override
            public void requestedCalendarContentReady() {
                // Checking at notification time means a listener told before its data arrived adds
                // nothing, and the await above would then time out.
                if (manager.hasDateAnyCalendarItems(date)) {
                    told.add(date);
                }
            }

            @Override
            public void requestedCalendarContentFailed() {
            }
        };
    }
}
