/*
 * Shows a pull-to-refresh list of relay logs for every child in the profile's child list, with one
 * request per child. The fragment itself is the NetworkListener for every request, so all
 * responses pass through the same acceptResponse. That method is synchronized and counts
 * childCount down; the call that reaches zero redraws the list, resets the counter, records in the
 * cache whether any item arrived, attaches the empty view if none did and stops the spinner.
 * onError feeds an empty array into the same path, returning from a started activity reloads the
 * list, and pausing uploads the adapter's delete queue.
 */
package dk.velberel.bnet.fragments;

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

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.RelayLog;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RelaylogFragment extends BaseFragment implements NetworkListener<RelayLog[]>, HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {

	public ItemTouchHelper mItemTouchHelper;
	public LinearLayoutManager mLayoutManager;
	public EmptyRecyclerView history;
	public HistoryAdapter adapter;
	public ImageView empty;
	public List<ListItem> list = new ArrayList<>();

	public static RelaylogFragment newInstance() {
		RelaylogFragment fragment = new RelaylogFragment();
		fragment.init();
		return fragment;
	}

	/**
	 * Requests still outstanding in the current round, seeded from the size of the profile's child
	 * list.
	 */
	public int childCount;

	public SwipeRefreshLayout swipeContainer;

	public RelaylogFragment() {

	}

	@Override
	public View getRealView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_illness, container, false);

		// SwipeContainer refresh settings
		swipeContainer = view.findViewById(R.id.dual_header_history_layout);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		swipeContainer.setColorSchemeResources(R.color.main);
		swipeContainer.post(new Runnable() {
			@Override
			public void run() {
				swipeContainer.setRefreshing(true);
			}
		});

		history = view.findViewById(R.id.dual_header_history_container);
		// The adapter receives the profile's childList field along with the backing list and the
		// root layout.
		adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, dk.velberel.bnet.models.profile.Profile.getInstance().childList);
		history.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		history.setLayoutManager(mLayoutManager);
		history.setAdapter(adapter);
		empty = view.findViewById(R.id.dual_header_empty);
		adapter.setOnItemClickedListener(this);
		PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(history);
		// Swipes on rows are reported to onItemDelete and onItemArchive below, which take no
		// action.
		adapter.setSwipeListener(this);
        TextView header = view.findViewById(R.id.dual_header_history_header);
        header.setText(getResources().getString(R.string.transition));
		// Set before fetchData so the countdown in acceptResponse matches the number of requests
		// fetchData sends from the same getChildList.
		childCount = dk.velberel.bnet.models.profile.Profile.getInstance().getChildList().size();

        //Hide add button
        FloatingActionButton addBtn = view.findViewById(R.id.fragment_illness_fab);
        addBtn.setVisibility(View.GONE);
        // The listener opens IllnessActivity with request code 1, and its return reaches
        // onActivityResult, which reloads the list.
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				Intent intent = new Intent(getActivity(), IllnessActivity.class);
				startActivityForResult(intent, 1);
            }
        });
		

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		fetchData();

		return view;
	}

	/**
	 * Clears adapter, then populates it again with fresh data
	 */
	private void fetchData() {
		VolleyFeedHandles fetcher = new VolleyFeedHandles(getActivity());
		adapter.clear();

		for (dk.velberel.bnet.models.profile.Child child : dk.velberel.bnet.models.profile.Profile.getInstance().getChildList()) {
			// Each request reports back to this fragment's acceptResponse or onError.
			fetcher.getRelaylogs(child.id, this);
		}
	}

	private void refresh() {
		// Called from the pull-to-refresh listener; it shows the spinner and starts a new fetch
		// round.
		swipeContainer.setRefreshing(true);
		fetchData();
	}

	public void normalResume() {

	}

	public void init() {

	}

	public void itemClicked(HistoryItemView v, int adapterPosition) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the result code is; the spinner is posted so it turns on after the
		// current layout pass.
		swipeContainer.post(new Runnable() {
			@Override
			public void run() {
				swipeContainer.setRefreshing(true);
			}
		});
		fetchData();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The delete queue is uploaded only when a profile id is set and the view has been built,
		// since adapter stays null until getRealView runs.
		if (dk.velberel.bnet.models.profile.Profile.getInstance().id != 0 && adapter != null) {
			adapter.uploadAndEmptyDeleteQueue();
		}
	}

	@Override
	public synchronized void acceptResponse(RelayLog[] response) {
		adapter.addItems(response);

		childCount -= 1;
		// Example: two children give childCount 2; the first response leaves 1, and the second
		// reaches 0 and finalises the list.
		if (childCount == 0) {
			adapter.notifyDataSetChanged();
			// Reset here because fetchData does not set childCount, so the next round starts from
			// the full child total.
			childCount = dk.velberel.bnet.models.profile.Profile.getInstance().getChildList().size();

			// Records in the app cache whether this round produced at least one item.
			AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);

			if (adapter.getItemCount() == 0) {
				history.setEmptyView(empty);
			}
			swipeContainer.setRefreshing(false);
		}
	}

	@Override
	public void onError(String message, int statusCode) {
		// A failed child still counts as answered so the list can be finalised.
		acceptResponse(new RelayLog[0]);
	}

	@Override
	public void onItemDelete(ListItem position, int slideDirection) {

	}

	@Override
	public void onItemArchive(ListItem position, int slideDirection) {

	}
}
