/*
 * Bulletin feed that loads items ten at a time and supports pull-to-refresh, building on
 * FeedFragment's adapter, lock, queue and paging fields. addItems sends a request only when locked
 * is not set, and queues the page number otherwise. The response hands its list to the adapter and
 * calls handleLock. Refresh cancels pending requests, clears the lock, queue and feed, resets
 * paging and reloads page 0.
 */
package dk.velberel.bnet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.List;

public class BulletinFragment extends FeedFragment {

    public final int pageSize = 10;

    public static BulletinFragment newInstance() {
        return new BulletinFragment();
    }

    @Override
    public void addItems(final int page) {


        delayForCancel(50);
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        if (!locked) {
            locked = true;
            // The offset is page times pageSize, so page 2 asks for the ten items starting at
            // offset 20.
            handles.getBulletinItems(Profile.getInstance().id, page * pageSize, pageSize, selectedUserId,  new NetworkListener<List<IFeedItem>>() {
                @Override
                public void acceptResponse(List<IFeedItem> list) {
                    addItemsToAdapter(list);
                    handleLock();
                    // Further paging is allowed only once the first page has arrived; onRefresh
                    // turns it off before reloading.
                    if(page == 0) {
                        canLoadMore = true;
                    }
                }

                @Override
                public void onError(String message, int errorCode) {
                    // On failure the refresh spinner is stopped and handleLock is still called, as
                    // on success.
                    swipeContainer.setRefreshing(false);
                    handleLock();
                }
            });
        } else {
            queue.add(page);
        }
    }

    @Override
    public void insertCheckInItem(Child child, Boolean isCheckIn, Boolean isCheckInFeature) {
    }

    @Override
    public void addMetaItem() {
        super.addMetaItem();
        if (!locked) addItems(0);
    }

    @Override
    public void handleLock() {
        super.handleLock();
    }

    @Override
    public boolean shouldCheckIfNotificationMode() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VolleySingleton.getInstance().cancelPendingRequests();
                swipeContainer.setRefreshing(true);
                delayForCancel(100);
                // Clearing the lock and the queue first lets the addItems call below send page 0
                // at once instead of queuing it.
                locked = false;
                queue.clear();
                feedAdapter.refreshStatus();
                feedAdapter.removeAllButStickyElements();
                atPage = 0;
                scrollListener.resetCurrentPage();
                canLoadMore = false;
                addItems(atPage);
            }
        });

        return rootView;
    }
}
