/*
 * Shows a paged activity feed in a RecyclerView, optionally narrowed to one child, and lets the
 * user set a child's profile picture. addItems requests pages through VolleyFeedHandles: page 0
 * returns an InitFeedItem carrying items plus stickies, notifications, an unread-mail count and
 * future registrations, while later pages return plain item lists fetched at offset page times
 * pageSize. A locked flag and a queue of page numbers keep one request in flight at a time, and
 * handleLock releases the lock after each response or error and starts the next queued page.
 * Switching the child filter saves the current items and page per filter key in cacheMap and
 * restores them if the new key has a non-empty snapshot. Swipe-to-refresh, onResume and the filter
 * switch each cancel pending Volley requests before resetting paging state.
 */
package dk.velberel.bnet.fragments;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.github.dhaval2404.imagepicker.ImagePicker;

import dk.velberel.bnet.R;
import dk.velberel.bnet.abstracts.EndlessRecyclerOnScrollListener;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.FeedAdapter;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.CalendarItem;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;
import dk.velberel.bnet.feed.model.FutureRegistrations;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.feed.model.InitFeedItem;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyUnreadMail;
import dk.velberel.bnet.feed.views.MetaFeedView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.State.StateManager;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment state lives in public fields; the view, adapter and listeners are built once in
 * onCreateView and reused whenever the view is requested again.
 */
public class FeedFragment extends Fragment {

    public SwipeRefreshLayout swipeContainer;
    public FeedAdapter feedAdapter;
    /**
     * Backing list handed to every FeedAdapter built in setNewFeedAdapter, so the same instance is
     * shared when the adapter is rebuilt after a picture upload.
     */
    public List<FeedItem> list = new ArrayList<>();
    public View main;
    public OnFragmentInteractionListener mListener;
    /**
     * Index of the last page requested; the server offset is atPage * pageSize, so page 3 asks for
     * 10 items starting at item 30.
     */
    public int atPage = 0;
    public final int pageSize = 10;
    public EndlessRecyclerOnScrollListener scrollListener;
    public RecyclerView mRecyclerView;
    public LinearLayoutManager mLayoutManager;
    /**
     * 0 means no child filter; otherwise the id of the child whose feed is shown, passed to the
     * Volley calls and stamped on each item as preferedUserId.
     */
    public int selectedUserId = 0;
    public Button gotoTopButton;

    public boolean shouldRefresh = false;
    public LinearLayout mOverlay;

    /**
     * True while a page request is in flight; addItems queues pages instead of sending them while
     * it is set.
     */
    public boolean locked = false;
    /**
     * Page numbers waiting for the lock, served oldest first. It is created in onCreateView, so
     * code that touches it needs the view to have been created first.
     */
    public ArrayList<Integer> queue;
    /**
     * Set only after a page 0 response arrives; until then onLoadMore ignores scroll-triggered
     * loads, so later pages are not requested before the first one.
     */
    public boolean canLoadMore = false;
    /**
     * Running sum of vertical scroll deltas, reset on the resume reload and on a filter switch;
     * the goto-top button stays hidden while it is under 1000 px.
     */
    public int totalScrolled = 0;
    /**
     * When set before the view is created, the overlay is shown once and the flag is cleared.
     */
    public boolean firstStart = false;

    /**
     * Child whose camera button was pressed, kept across the image picker round trip so
     * onActivityResult knows whose picture to upload.
     */
    public Child cameraClickOnChild;

    /**
     * Feed snapshots keyed by filter key; created lazily in saveListToCache and null until the
     * first filter switch.
     */
    public HashMap<Integer, SwipeCache> cacheMap;

    /**
     * Snapshot of the feed rows below the first position and the page reached, so switching back
     * to a filter can restore them without refetching.
     */
    public class SwipeCache {
        public List<FeedItem> items;
        public int page;

        public SwipeCache() {
            items = new ArrayList<>();
        }

        public List<FeedItem> getItems() {
            return items;
        }

        public int getPage() {
            return page;
        }

        public void setItems(List<FeedItem> items) {
            this.items = items;
        }

        public void setPage(int page) {
            this.page = page;
        }
    }

    public enum ClickType {
        DETAILS, GALLERY
    }

    /**
     * Mandatory empty constructor
     */
    public FeedFragment() {

    }

    /**
     * @return A new instance of fragment FeedFragment.
     */
    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the existing view when there is one, so the adapter, listeners and paging state
     * survive the view being requested again; otherwise it inflates the layout and wires refresh,
     * list, goto-top button and endless scrolling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (main != null) {
            return main;
        }

        main = inflater.inflate(R.layout.fragment_feed, container, false);

        queue = new ArrayList<>();

        // The adapter must exist before addMetaItem below and before it is attached to the
        // RecyclerView.
        setNewFeedAdapter();


        swipeContainer = main.findViewById(R.id.swipeContainer);
        // A pull restarts paging from page 0 while keeping sticky rows; canLoadMore stays false
        // until the new page 0 response arrives, which blocks load-more in the meantime.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //We clear out volley queue.
                VolleySingleton.getInstance().cancelPendingRequests();
                swipeContainer.setRefreshing(true);
                //We now wait 100 ms.
                delayForCancel(100);
                //Then we reset locked
                locked = false;
                // Queued page numbers belong to the old paging run and are dropped so they cannot
                // append stale pages after the restart.
                queue.clear();
                feedAdapter.refreshStatus();
                feedAdapter.removeAllButStickyElements();
                atPage = 0;
                // The scroll listener keeps its own page counter, which has to be reset to match
                // atPage 0.
                scrollListener.resetCurrentPage();
                canLoadMore = false;

                addItems(atPage);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        // Puts the meta row at position 0; addMetaItem returns early if position 0 already holds a
        // meta item.
        addMetaItem();
        mRecyclerView = main.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);


        mRecyclerView.setAdapter(feedAdapter);

        gotoTopButton = main.findViewById(R.id.feed_goto_top_button);
        gotoTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            // The goto-top button's top margin slides between min (-70 dp, above its container's
            // top edge) and max (10 dp); current starts at min.
            public int min = Converter.dpToPx(getContext(), -70);
            public int max = Converter.dpToPx(getContext(), 10);
            public int current = min;

            @Override
            public void onLoadMore(int current_page) {
                // The listener's current_page is ignored; paging is driven by atPage alone.
                if (canLoadMore) {
                    atPage += 1;
                    new StringBuilder("add from load more: ").append(atPage).toString();
                    addItems(atPage);
                }

            }

            @Override
            public void onScrollChange(int dx, int dy) {
                // Example at 2x density (min -140 px, max 20 px) with totalScrolled past 1000:
                // scrolling up by 100 px gives dy -100 and moves current from -140 to -40, partly
                // revealing the button; scrolling down subtracts dy and clamps back at min, hiding
                // it.
                totalScrolled += dy;

                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) gotoTopButton.getLayoutParams());
                current = current - dy;
                current = current > max ? max : (current < min ? min : current);
                // Near the top of the list the button is kept fully hidden, whatever the scroll
                // direction.
                if (totalScrolled < 1000) {
                    current = min;
                }
                params.topMargin = current;
                gotoTopButton.setLayoutParams(params);
            }
        };

        mRecyclerView.setOnScrollListener(scrollListener);

        mOverlay = main.findViewById(R.id.feedfragment_overlay);
        // The overlay is hidden again by addItemsToAdapter once any items arrive.
        if (firstStart) {
            mOverlay.setVisibility(View.VISIBLE);
            firstStart = false;
        }

        return main;
    }

    /**
     * For each child, reads its geofence and beacon status and lets insertCheckInItem and
     * removeCheckInItem decide; their conditions do not overlap, so at most one of them acts per
     * child.
     */
    public void updateCheckInItemVisibility(List<Child> childList) {

        for (Child child : childList) {
            boolean isInActiveGeofence = ApplicationContext.getChildGeofencingStatus(child.id);
            boolean isInBeaconRange = ApplicationContext.getChildBeaconStatus(child.id);

            insertCheckInItem(child, isInActiveGeofence, isInBeaconRange);
            removeCheckInItem(child, isInActiveGeofence, isInBeaconRange);
        }
    }

    public void updateConference(ConferenceFeedItem item) {

        feedAdapter.updateConferenceFeedItem(item);
    }

    public void updateActivity(ActivityFeedItem item) {

        feedAdapter.updateActivityFeedItem(item);
    }


    /**
     * Adds a check-in row at position 1, just below the meta row, only when the child has none
     * yet, is in a geofence or beacon range, and no filter is set or the filter is this child. The
     * Boolean arguments are unboxed, so null throws NullPointerException.
     */
    public void insertCheckInItem(Child child, Boolean isInActiveGeofence, Boolean isInBeaconRange) {

        if (!feedAdapter.isCheckInItemInList(child.id) && (isInActiveGeofence || isInBeaconRange)) {
            if ((selectedUserId == 0) || child.id == selectedUserId) {
                new StringBuilder("insertCheckInItem in if: ").append(child.id).toString();
                CheckInFeedItem checkInFeedItem = new CheckInFeedItem(child.id);
                feedAdapter.addItem(checkInFeedItem, 1);
            }
        }
    }


    /**
     * Removes an existing check-in row when the child is out of both ranges, or when it is in
     * range but the filter selects another child; with selectedUserId 5, child 7's row is removed.
     */
    public void removeCheckInItem(Child child, Boolean isInActiveGeofence, Boolean isInBeaconRange) {

        if (feedAdapter.isCheckInItemInList(child.id)) {
            if (isInActiveGeofence || isInBeaconRange) {
                if ((selectedUserId != 0) && (selectedUserId != child.id)) {
                    new StringBuilder("removeCheckInItem in if: ").append(child.id).toString();
                    feedAdapter.removeCheckInItem(child.id);
                }
            } else {
                new StringBuilder("removeCheckInItem in if: ").append(child.id).toString();
                feedAdapter.removeCheckInItem(child.id);
            }
        }
    }

    public boolean shouldCheckIfNotificationMode() {
        return true;
    }

    public void init() {
    }

    /**
     * Called on every response and error path. It releases the lock, then takes the oldest queued
     * page and calls addItems, which locks again, so queued pages drain one at a time.
     */
    public void handleLock() {
        locked = false;
        if (queue.size() > 0) {
            int newPage = queue.get(0);
            queue.remove(0);
            addItems(newPage);
        }
    }

    /**
     * Blocks the calling thread; an interruption prints the stack trace and ends the wait early.
     */
    public void delayForCancel(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Routes by filter and page: page 0 uses getInitFeedItems and the other pages use
     * getFeedItems. With a filter set, selectedUserId is passed as an extra argument. Every branch
     * ends in handleLock, directly or through handleInitFeedItem.
     */
    public void addItems(final int page) {
        delayForCancel(50);
        final VolleyFeedHandles volley = new VolleyFeedHandles(getActivity());
        // The page is not lost; handleLock sends it once the current request finishes.
        if (locked) {
            queue.add(page);
            return;
        }
        locked = true;
        if (selectedUserId != 0) {
            //If we are looking at a specific user, we set this user id in feed as well.
            if (page == 0) {
                // handleInitFeedItem releases the lock itself, so the success path does not call
                // handleLock here.
                volley.getInitFeedItems(Profile.getInstance().id, pageSize, new NetworkListener<InitFeedItem>() {
                    @Override
                    public void onError(String message, int id) {
                        swipeContainer.setRefreshing(false);
                        handleLock();
                    }

                    @Override
                    public void acceptResponse(InitFeedItem result) {
                        handleInitFeedItem(result, page);
                    }
                }, selectedUserId);

            } else {
                // Page 2 with pageSize 10 asks for 10 items starting at offset 20.
                volley.getFeedItems(Profile.getInstance().id, (page * pageSize), pageSize, new NetworkListener<List<IFeedItem>>() {
                    @Override
                    public void onError(String message, int id) {
                        // In this branch a 401 logs the user out before the lock is released.
                        if (id == 401) {
                            ViewUtils.logUserOut(getActivity());
                        }
                        swipeContainer.setRefreshing(false);
                        handleLock();
                    }

                    @Override
                    public void acceptResponse(List<IFeedItem> result) {
                        addItemsToAdapter(result);
                        handleLock();
                        if (page == 0) {
                            canLoadMore = true;
                        }
                    }
                }, selectedUserId);
            }
        } else if (page == 0) {
            volley.getInitFeedItems(Profile.getInstance().id, pageSize, new NetworkListener<InitFeedItem>() {
                @Override
                public void onError(String message, int id) {
                    swipeContainer.setRefreshing(false);
                    handleLock();
                }

                @Override
                public void acceptResponse(InitFeedItem result) {
                    handleInitFeedItem(result, page);
                }
            });
        } else {
            volley.getFeedItems(Profile.getInstance().id, (page * pageSize), pageSize, new NetworkListener<List<IFeedItem>>() {
                @Override
                public void onError(String message, int id) {
                    swipeContainer.setRefreshing(false);
                    handleLock();
                }

                @Override
                public void acceptResponse(List<IFeedItem> result) {
                    addItemsToAdapter(result);
                    handleLock();
                    if (page == 0) {
                        canLoadMore = true;
                    }
                }
            });
        }
    }

    /**
     * Adds the first page's items, stickies, notifications and an unread-mail sticky, then stores
     * the future-registration flags in AppCacheUtils. The lock is released and canLoadMore set for
     * page 0 even when the result or its FeedItems is null, so an empty init still unblocks
     * paging.
     */
    private synchronized void handleInitFeedItem(InitFeedItem item, int page) {

        if (item != null && item.FeedItems != null) {
            List<IFeedItem> tempList = Arrays.asList(item.FeedItems);
            addItemsToAdapter(tempList);

            addStickies(item.StickyItems);

            addNotifications(item.NotificationItems);

            int mailCount = item.UnreadMailCount;
            // An unread count of 3 yields one StickyUnreadMail built with 3; a count of 0 adds
            // none.
            if (mailCount != 0) {
                StickyFeedItem unreadMail = new StickyUnreadMail(mailCount);
                addStickies(new StickyFeedItem[]{unreadMail});
            }

            boolean vacationAbsense = false;
            boolean illnessAbsense = false;
            boolean futureDailyMessages = false;

            // Each flag ends true if any registration has it; with two children where only one has
            // future illness, illnessAbsense is true.
            for (FutureRegistrations fr : item.futureRegistrations) {
                illnessAbsense = illnessAbsense || fr.HasFutureIllness;
                vacationAbsense = vacationAbsense || fr.HasFutureDayOff;
                futureDailyMessages = futureDailyMessages || fr.HasFutureDailyMessages;
            }

            AppCacheUtils.getInstance(getActivity()).setIllnessAbsense(illnessAbsense);
            AppCacheUtils.getInstance(getActivity()).setVacationAbsense(vacationAbsense);
            AppCacheUtils.getInstance(getActivity()).setFutureDailyMessages(futureDailyMessages);
        }
        handleLock();
        if (page == 0) {
            canLoadMore = true;
        }
    }

    /**
     * A null array from the server is skipped rather than passed to the adapter.
     */
    private void addStickies(StickyFeedItem[] stickyItems) {
        if (stickyItems != null) {
            feedAdapter.addStickies(stickyItems);
        }
    }

    private void addNotifications(NotificationFeedItem[] notificationItems) {
        if (notificationItems != null) {
            feedAdapter.addNotifications(notificationItems);
        }
    }

    /**
     * Hides the first-start overlay, skips null entries, casts each entry to FeedItem (another
     * IFeedItem implementation throws ClassCastException), stamps the current filter on it,
     * appends the batch and stops the spinner.
     */
    public void addItemsToAdapter(List<IFeedItem> ifeeditems) {
        if (mOverlay != null) {
            mOverlay.setVisibility(View.GONE);
        }
        List<FeedItem> items = new ArrayList<>();
        for (IFeedItem fi : ifeeditems) {
            if (fi == null) continue;
            ((FeedItem) fi).preferedUserId = selectedUserId;
            items.add((FeedItem) fi);
        }
        feedAdapter.addItems(items);
        swipeContainer.setRefreshing(false);
    }

    /**
     * Builds the meta row with the profile's children and seven calendar days, unless position 0
     * already holds a meta item, which keeps it unique at the top.
     */
    public void addMetaItem() {
        MetaFeedItem meta = new MetaFeedItem();
        meta.setFeedItemType(FeedItemType.Meta);
        if (feedAdapter.getItemCount() > 0 && feedAdapter.getItem(0).getFeedType() == FeedItemType.Meta) {
            return;
        }
        meta.children = Profile.getInstance().getChildList();

        List<CalendarItem> calendarItems = new ArrayList<>();

        // i runs 0 to 6: today through six days ahead, each computed in Config.locale with a
        // one-entry event list.
        for (int i = 0; i < 7; i++) {
            Calendar cal = Calendar.getInstance(Config.locale);
            cal.setTime(new Date());
            cal.add(Calendar.DATE, i);
            CalendarItem calendarItem = new CalendarItem();
            calendarItem.date = cal.getTime();
            List<String> events = new ArrayList<>();
            events.add("bnetdebug");
            calendarItem.events = events;
            calendarItems.add(calendarItem);
        }
        meta.calendarItems = calendarItems;
        feedAdapter.addItem(meta);
    }


    /**
     * A single remaining row, such as only the meta row after an emptied or failed load, triggers
     * a full rebuild: the adapter is cleared, the meta row and check-in rows are re-added, and
     * page 0 is requested.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (feedAdapter.getItemCount() == 1) {
            VolleySingleton.getInstance().cancelPendingRequests();
            delayForCancel(50);
            // Posted so the spinner is switched on later, on the UI thread, through the view's
            // message queue.
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(true);
                }
            });
            feedAdapter.refreshStatus();
            // clear removes the meta row too, which is why addMetaItem runs again before the
            // check-in rows are inserted below it.
            feedAdapter.clear();
            atPage = 0;
            totalScrolled = 0;
            scrollListener.resetCurrentPage();
            addMetaItem();
            locked = false;
            addCheckInItems();
            addItems(atPage);
        }

        // A changed translation-details setting needs every visible row rebound, and the flag is
        // reset so this happens once per change.
        if (StateManager.getTranslationDetailStateChanged()) {
            // NotifyDataSetChanged pga. muligt skiftede translationDetails
            feedAdapter.notifyDataSetChanged();
            StateManager.setTranslationDetailStateChanged(false);
        }
    }

    /**
     * Only children with an institution that ApplicationContext reports as the current one get a
     * check-in row considered.
     */
    private void addCheckInItems() {
        List<Child> mChildList = Profile.getInstance().getChildList();
        for (Child child : mChildList) {
            if (child.institution != null && ApplicationContext.getInstance().isInInstitution(child.institution.InstitutionId)) {
                insertCheckInItem(child, ApplicationContext.getChildGeofencingStatus(child.id), ApplicationContext.getChildBeaconStatus(child.id));
            }
        }
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A spinner left on from an unfinished request is stopped when the fragment leaves the
        // foreground.
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has been detached from.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The profile's children outlive this feed, so its meta row's status listener is taken off
        // them.
        if (feedAdapter != null && feedAdapter.meta != null && feedAdapter.meta.feedPagerAdapter != null) {
            feedAdapter.meta.feedPagerAdapter.removeStatusListeners();
        }
    }


    /**
     * Builds the adapter on the shared list with callbacks for the meta row's camera button and
     * child filter; the host activity is cast to OnDetailsSwitch.
     */
    private void setNewFeedAdapter() {

        feedAdapter = new FeedAdapter(list, getContext(), new MetaFeedView.onFilterSwitch() {
            @Override
            public void cameraButtonPressed(Child child) {
                cameraClickOnChild = child;
                beginCreateProfilePicture(child);
            }

            @Override
            public void filterSwitch(final Child child, int previousKey, int newKey) {
                new StringBuilder("in filterSwitch itemcount: ").append(feedAdapter.getItemCount()).toString();
                if (feedAdapter.getItemCount() >= 1) {
                    //Before we wipe the content, we stop any pending requests.
                    VolleySingleton.getInstance().cancelPendingRequests();
                    delayForCancel(50);
                    swipeContainer.setRefreshing(false);
                    // Saving has to come before removeAllButStickyElements, which strips the rows
                    // being saved.
                    saveListToCache(previousKey);
                    feedAdapter.removeAllButStickyElements();
                    // A null child means no filter, stored as id 0.
                    selectedUserId = (child == null) ? 0 : child.id;
                    totalScrolled = 0;
                    mListener.childSwitch(selectedUserId);

                    updateCheckInItemVisibility(Profile.getInstance().getChildList());

                    // A restored snapshot brings back its own atPage and leaves canLoadMore as it
                    // was, so scrolling continues from the saved page.
                    if (!checkAndInsertCached(newKey)) {
                        atPage = 0;
                        scrollListener.resetCurrentPage();
                        canLoadMore = false;
                        swipeContainer.setRefreshing(true);
                        locked = false;
                        addItems(atPage);
                    }
                }
            }
        }, (OnDetailsSwitch) getActivity());
    }

    /**
     * Replaces any earlier snapshot for the same key.
     */
    private void saveListToCache(int key) {
        SwipeCache cache = new SwipeCache();
        cache.setPage(atPage);
        cache.setItems(feedAdapter.getAllButFirstElement());
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }
        cacheMap.put(key, cache);
    }

    /**
     * Returns false when there is no map, no entry for the key, or an empty snapshot. Otherwise it
     * appends the saved rows and restores the page; a snapshot saved at page 2 sets atPage 2, so
     * the next load-more requests page 3 at offset 30.
     */
    private boolean checkAndInsertCached(int preferedUserId) {
        if (cacheMap == null) {
            return false;
        }

        if (!cacheMap.containsKey(preferedUserId)) {
            return false;
        }

        SwipeCache cache = cacheMap.get(preferedUserId);
        if (cache.getItems().size() == 0) {
            return false;
        }

        feedAdapter.addItems(cache.getItems());
        atPage = cache.getPage();
        return true;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void childSwitch(int selectedUserId);
    }

    /**
     * Opens the image picker with a square crop, about 1 MB size and 500 x 500 pixel limits; the
     * result comes back in onActivityResult under ImagePicker.REQUEST_CODE.
     */
    private void beginCreateProfilePicture(Child child) {
        ImagePicker.Companion.with(this)
                .cropSquare()                    //Crop image
                .compress(1024)			//Final image size will be less than 1 MB
                .maxResultSize(500, 500)	//Final image resolution will be less than 500 x 500
                .start();
    }

    /**
     * Ignores other requests, cancelled picks, and results that arrive with no child recorded; a
     * picked file that cannot be opened is dropped silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean cameraResponse = requestCode == ImagePicker.REQUEST_CODE;
        boolean resultOK = resultCode == Activity.RESULT_OK;
        if (!cameraResponse || !resultOK) {
            return;
        }
        if (cameraClickOnChild == null) {
            return;
        }
        Uri galleryUri = data.getData();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(galleryUri));
        } catch (java.io.FileNotFoundException e) {
            return;
        }
        onProfileImageCaptured(bitmap);
    }

    /**
     * Encodes the picture as PNG, which is lossless, so the quality argument has no effect. It
     * uploads the bytes for the recorded child and, on success, reloads the profile.
     */
    private void onProfileImageCaptured(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        VolleyFeedHandles volley = new VolleyFeedHandles(getContext());
        volley.putPicture(cameraClickOnChild.id, byteArray, new NetworkListener<NetworkResponse>() {
            @Override
            public void acceptResponse(NetworkResponse result) {
                refreshMeAndReloadFeed();
            }

            @Override
            public void onError(String message, int id) {
                new StringBuilder("UPLOAD ERROR: ").append(id).toString();
            }
        });
    }

    /**
     * Fetches the current profile and replaces the shared Profile instance. A new adapter on the
     * same list is then built and attached, so the meta row is redrawn from the updated profile.
     */
    private void refreshMeAndReloadFeed() {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getContext());
        vfh.getMe(new NetworkListener<Profile>() {
            @Override
            public void acceptResponse(Profile response) {
                Profile.setSelf(response);
                setNewFeedAdapter();
                mRecyclerView.setAdapter(feedAdapter);
            }

            @Override
            public void onError(String message, int id) {
            }
        });
    }
}
