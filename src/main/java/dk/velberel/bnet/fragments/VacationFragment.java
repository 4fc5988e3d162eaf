/*
 * Shows each child's current and upcoming vacation entries and lets the user open one for editing
 * or add a new one. getRealView builds the list, pull-to-refresh, swipe handling and the add
 * button, and then calls fetchData. fetchData sends one history request per child of the profile,
 * with this fragment as the listener. Each answer goes to acceptResponse; an error goes there as
 * an empty answer. acceptResponse keeps the entries that are not yet over and counts down
 * childCount, and the last answer finishes the refresh. Queued deletions are uploaded on
 * pull-to-refresh and in onPause.
 */
package dk.velberel.bnet.fragments;

import common.util.debug.log.DebugLogger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.SimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Used on the Holiday History Page
 */
public class VacationFragment extends BaseFragment implements NetworkListener<Vacation[]>, HistoryAdapter.OnItemClick {

    public EmptyRecyclerView history;
    public ImageView empty;
    public LinearLayoutManager mLayoutManager;

    public SwipeRefreshLayout swipeContainer;
    public List<ListItem> list = new ArrayList<>();
    public HistoryAdapter adapter;

    public ItemTouchHelper mItemTouchHelper;

    // Number of child responses still awaited before the list is shown
    public int childCount;

    /**
     * Empties the adapter and then starts one request per child. Completion is detected only by
     * acceptResponse counting childCount down, so childCount must equal the number of children
     * when this runs.
     */
    private void fetchData() {
        VolleyFeedHandles vrh = new VolleyFeedHandles(getActivity());
        adapter.clear();

        Profile myp = Profile.getInstance();

        for (Child info : myp.getChildList()) {
            vrh.getVacationHistory(info.id, this);
        }

    }

    /**
     * Calls init on the new fragment, which does nothing, before returning it.
     */
    public static VacationFragment newInstance() {
        VacationFragment fragment = new VacationFragment();
        fragment.init();
        return fragment;
    }

    private void init() {
    }

    @Override
    public void normalResume() {

    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vacation, container, false);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sends deletions queued by row swipes before the list is cleared and fetched
                // again.
                adapter.uploadAndEmptyDeleteQueue();
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);

        // Posted to the view's message queue, so the spinner is turned on after the view is
        // attached rather than during inflation.
        swipeContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeContainer.setRefreshing(true);
                                }
                            }
        );


        history = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);

        this.adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, Profile.getInstance().childList);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        empty = view.findViewById(R.id.dual_header_empty);

        adapter.setOnItemClickedListener(this);

        // Row swipe gestures are passed to the adapter through SimpleItemTouchHelperCallback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this.adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);


        ((TextView) view.findViewById(R.id.dual_header_history_header)).setText(getResources().getString(R.string.Fri__ferie));

        // set on-click listener
        com.getbase.floatingactionbutton.FloatingActionButton fab = (com.getbase.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.fragment_vacation_fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VacationActivity.class);
                // Request code 1 opens VacationActivity with no item, to create a new entry.
                // onActivityResult reloads whatever code or result comes back.
                startActivityForResult(intent, 1);
            }

        });

        // One expected answer per child, matching the one request per child that fetchData sends.
        childCount = Profile.getInstance().getChildList().size();

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        fetchData();
        return view;
    }

    @Override
    public void itemClicked(HistoryItemView view, int position) {
        DebugLogger.log("itemClicked ", position);
        // The cast assumes every row in the adapter is a Vacation, which holds because
        // acceptResponse adds only Vacation items.
        Vacation item = (Vacation) this.adapter.getItem(position);

        // The entry opens for editing only if its child has the VACATION feature; otherwise a
        // no-access alert is shown.
        if (Profile.getInstance().doesChildHasAccess(item.UserId, ConfigUtils.CustomerFeatureType.VACATION)) {
            Intent intent = new Intent(getActivity(), VacationActivity.class);
            intent.putExtra("item", item);
            intent.putExtra("userid", item.UserId);
            startActivityForResult(intent, 1);
        } else {
            AlertManager.showNoAccessToThisFeature(context);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on any return, including a cancelled one, because requestCode and resultCode are
        // not checked.
        swipeContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeContainer.setRefreshing(true);
                                }
                            }
        );
        fetchData();
    }

    @Override
    public void acceptResponse(Vacation[] res) {
        Calendar yesterday = ViewUtils.getYesterday();
        for (Vacation vacation : res) {
            Calendar c = Calendar.getInstance(Config.locale);
            c.setTime(vacation.LastAbsentDay);
            // Keeps only entries whose last absent day is after the yesterday value. An entry that
            // ended last week is dropped, and one ending tomorrow is kept.
            if (c.after(yesterday)) {
                adapter.addItem(vacation);
            }
        }
        // Each answer counts down once. For example, with three children the list is shown only
        // after the third answer, in any order.
        this.childCount--;
        if (this.childCount == 0) {
            adapter.notifyDataSetChanged();
            // Reset here for the next round, because fetchData does not reset the counter.
            this.childCount = Profile.getInstance().getChildList().size();
            // Caches whether any current vacation remains after filtering.
            AppCacheUtils.getInstance(getContext()).setVacationAbsense(adapter.getItemCount() != 0);

            if (adapter.getItemCount() == 0) {
                // The empty view is attached only when nothing is left. A later non-empty load
                // does not detach it here.
                history.setEmptyView(empty);
            }
            swipeContainer.setRefreshing(false);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(String message, int errorCode) {
        // A failed request counts as an empty answer, so the countdown still reaches zero and the
        // spinner stops.
        acceptResponse(new Vacation[0]);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when there is no profile id or getRealView has not yet created the adapter.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }

}
