/*
 * Shows the recurring weekly attendance plans of one child at a time; the child is chosen by
 * swiping a pager of children with check-in/out access. getRealView wires the views and selects
 * the first child. Each page change or pull-to-refresh fetches that child's expanded schedule and
 * loads its recurring weeks into an adapter that is created once. Unless contract hours are
 * configured, weeks can be dragged into a new order, which updateWeekOrder sends as a list of week
 * ids. That happens when the top bar's accept is pressed, or when the page changes while the
 * adapter reports a change. Tapping a week or the add button opens the rolling-plan editor with
 * the child id and the bus list from the last fetched schedule.
 */
package dk.velberel.bnet.fragments.pickup;


import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.abstracts.EndlessRecyclerOnScrollListener;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleRecurringAttendance;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.pickup.PickupChildPager;
import dk.velberel.bnet.pickup.PickupCreateRollingActivity;
import dk.velberel.bnet.pickup.PickupRollingAdapter;
import dk.velberel.bnet.pickup.models.PickupRollingTouchHelperCallback;
import dk.velberel.bnet.pickup.models.ScheduleWeekItem;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PickupRollingFragment extends BaseFragment
{
	/**
	 * Null until the first non-null schedule response creates it; several methods check for null
	 * before using it.
	 */
	public PickupRollingAdapter adapter;

	/**
	 * Read once when the fragment object is constructed; the pager shows one page per child, in
	 * this list's order.
	 */
	public List<Child> childrenWithAccess = Profile.getInstance()
			.getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHECKIN_OUT);
	public RelativeLayout undoContainer;
	public LinearLayoutManager mLayoutManager;
	public MenuTopbar topbar;
	public ImageView background;
	public SwipeRefreshLayout swipeContainer;
	public EmptyRecyclerView recyclerView;
	public TextView empty;
	public ViewPager pager;
	public LinearLayout dotHolder;
	public ViewPager.OnPageChangeListener pageChangeListener;
	public Child currentSelectedChild;
	public Schedule schedule;
	public PickupPerson[] pickupPersons;
	public PickupBus[] pickupBuses;

	public ItemTouchHelper mItemTouchHelper;

	public EndlessRecyclerOnScrollListener scrollListener;
	public Calendar workingDate;

	/**
	 * Attaches touch handling from PickupRollingTouchHelperCallback to the list. It is called only
	 * when the adapter is first created and contract hours are off.
	 */
	private void initItemHelpers()
	{
		PickupRollingTouchHelperCallback callback = new PickupRollingTouchHelperCallback(adapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(recyclerView);
	}

	/**
	 * Builds the child pager and its dots; the dots start at position 0, matching the first child
	 * that getRealView selects.
	 */
	private void initPager()
	{
		PickupChildPager adapter = new PickupChildPager(getContext(), childrenWithAccess, false, 0);
		pager.setAdapter(adapter);

		pageChangeListener = new ViewPager.OnPageChangeListener()
		{
			public void onPageSelected(int position)
			{
				ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, position, true);

				// This runs before currentSelectedChild is reassigned, so a changed order is sent
				// for the child being left, not the newly selected one.
				if (PickupRollingFragment.this.adapter != null && PickupRollingFragment.this.adapter.hasChanged())
				{
					PickupRollingFragment.this.updateWeekOrder();
				}

				currentSelectedChild = childrenWithAccess.get(position);

				// Clearing the list and detaching the empty view keeps the old child's weeks or
				// empty message off screen while the new fetch runs.
				if (PickupRollingFragment.this.adapter != null) {
					PickupRollingFragment.this.empty.setVisibility(View.GONE);
					PickupRollingFragment.this.recyclerView.setEmptyView(null);
					PickupRollingFragment.this.adapter.clear();
				}

				refresh();
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			public void onPageScrollStateChanged(int state) {}
		};

		pager.addOnPageChangeListener(pageChangeListener);

		ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, 0, true);
	}

	/**
	 * Opens the editor for the tapped week, passing the adapter's item at that position, the child
	 * id and the bus list from the last fetched schedule, which is null before any schedule has
	 * arrived.
	 */
	private void itemClicked(int position, ScheduleWeekItem item)
	{
		Intent intent = new Intent(getActivity(), PickupCreateRollingActivity.class);
		intent.putExtra("childId", currentSelectedChild.id);
		intent.putExtra("pickupBuses", this.pickupBuses);
		intent.putExtra("item", adapter.get(position));

		startActivity(intent);
	}

	public static PickupRollingFragment newInstance() {
		PickupRollingFragment fragment = new PickupRollingFragment();
		fragment.init();
		return fragment;
	}

	private void refresh() {
		// Runs asynchronously; the response goes to whichever child is selected when it arrives,
		// and on error the refresh spinner is stopped and an error message is shown.
		new VolleyFeedHandles(this.getContext()).getExpandedSchedule(this.currentSelectedChild.id, this.currentSelectedChild.InstitutionId, new NetworkListener<Schedule>() {
			public void acceptResponse(Schedule sched) {
				// A null schedule leaves the list as it was, but the empty check and the spinner
				// reset below still run.
				if (sched != null) {
					PickupRollingFragment.this.pickupBuses = sched.BusList;

					// Created only on the first response; later responses just clear and refill
					// it, so the click and drag listeners are set up a single time.
					if (PickupRollingFragment.this.adapter != null) {
						PickupRollingFragment.this.adapter.clear();
						PickupRollingFragment.this.adapter.setSchedule(sched);
					} else {
						PickupRollingFragment.this.adapter = new PickupRollingAdapter(PickupRollingFragment.this.getContext(), sched, new PickupRollingFragment.OnStartDragListener() {
							public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
								PickupRollingFragment.this.mItemTouchHelper.startDrag(viewHolder);
							}
						}, PickupRollingFragment.this.undoContainer);
						PickupRollingFragment.this.adapter.setItemClickedListener(new OnItemClickedListener() {
							public void itemClicked(int position, ScheduleWeekItem item) {
								PickupRollingFragment.this.itemClicked(position, item);
							}
						});
						// With contract hours no ItemTouchHelper is created, so mItemTouchHelper
						// stays null and dragging is not wired.
						if (!Config.hasContractHours) {
							PickupRollingFragment.this.initItemHelpers();
						}

						PickupRollingFragment.this.recyclerView.setAdapter(PickupRollingFragment.this.adapter);
					}

					PickupRollingFragment.this.adapter.setCurrentChild(PickupRollingFragment.this.currentSelectedChild);

					// Only the recurring weeks are listed; the rest of the schedule is used here
					// only for its bus list.
					ScheduleRecurringAttendance attendance = sched.RecurringAttendance;
					if (attendance != null && attendance.Weeks != null) {
						PickupRollingFragment.this.adapter.addAll(sched.RecurringAttendance.Weeks);
					}
				}

				// The empty view is attached only after a response that leaves no items, and it is
				// detached again on each page change.
				if (PickupRollingFragment.this.adapter != null && PickupRollingFragment.this.adapter.getItemCount() == 0) {
					PickupRollingFragment.this.setEmptyView();
				}

				PickupRollingFragment.this.swipeContainer.setRefreshing(false);
			}

			public void onError(String message, int error) {
				PickupRollingFragment.this.swipeContainer.setRefreshing(false);
				if (PickupRollingFragment.this.getContext() != null) {
					Toast.makeText(PickupRollingFragment.this.getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setEmptyView()
	{
		recyclerView.setEmptyView(empty);
	}

	/**
	 * If no child has check-in/out access, the bare layout is returned and none of the view fields
	 * are set.
	 */
	public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_pickup_rolling, container, false);

		if (childrenWithAccess == null || childrenWithAccess.size() == 0)
		{
			return v;
		}

		topbar = (MenuTopbar)v.findViewById(R.id.relativeLayout3);

		// Contract hours hide the accept button and the add button, and they also stop drag
		// handling from being attached in refresh.
		if (Config.hasContractHours) {
			topbar.setAcceptVisibility(false);
		}

		String contract = Config.hasContractHours ? this.getString(R.string.tabbar_item_contracthours) : this.getString(R.string.tabbar_item_attendance);

		topbar.init(contract, new MenuTopbar.HeaderResponse() {
			public void accept() {
				PickupRollingFragment.this.updateWeekOrder();
			}

			public void cancel() {
			}
		});

		topbar.setCancelVisibility(false);

		background = (ImageView)v.findViewById(R.id.fragment_pickup_rolling_background);
		background.setImageResource(ViewUtils.getBackgroundPicture());

		swipeContainer = (SwipeRefreshLayout)v.findViewById(R.id.dual_header_history_layout);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				PickupRollingFragment.this.refresh();
			}
		});
		swipeContainer.setColorSchemeResources(R.color.main);
		// Posting delays the spinner until the view is attached; it stays on until a refresh
		// response or error turns it off.
		swipeContainer.post(new Runnable() {
			public void run() {
				PickupRollingFragment.this.swipeContainer.setRefreshing(true);
			}
		});

		recyclerView = (EmptyRecyclerView)v.findViewById(R.id.dual_header_history_container);
		recyclerView.setHasFixedSize(true);

		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);

		pager = (ViewPager)v.findViewById(R.id.pickup_pager);
		dotHolder = (LinearLayout)v.findViewById(R.id.pickup_pager_dotholder);

		initPager();

		// The first child matches the pager's initial page 0, which gives refresh a child to fetch
		// for before any page is swiped.
		currentSelectedChild = childrenWithAccess.get(0);

		// The root view is handed to the adapter as its undoContainer.
		undoContainer = (RelativeLayout)v;
		empty = (TextView)v.findViewById(R.id.fragment_pickup_rolling_empty);
		FloatingActionButton fab = (FloatingActionButton)v.findViewById(R.id.fragment_pickup_rolling_fab);
		fab.setTitle(getString(R.string.pickup_rolling_week_new_plan));

		if (Config.hasContractHours) {
			fab.setVisibility(View.GONE);
		} else {
			fab.setVisibility(View.VISIBLE);

			fab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PickupRollingFragment.this.getActivity(), PickupCreateRollingActivity.class);

					intent.putExtra("pickupBuses", PickupRollingFragment.this.pickupBuses);
					intent.putExtra("childId", PickupRollingFragment.this.currentSelectedChild.id);

					// Started for a result with request code 400, unlike a tap on an existing
					// week, which uses startActivity.
					PickupRollingFragment.this.startActivityForResult(intent, 400);
				}
			});
		}

		return v;
	}

	/**
	 * Reloads the schedule of the currently selected child.
	 */
	public void normalResume() {
		this.refresh();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void onPause() {
		super.onPause();
		new StringBuilder("profileId: ").append(Profile.getInstance().id).toString();
		if (Profile.getInstance().id != 0 && this.adapter != null) {
			this.adapter.hasChanged();
		}
	}

	/**
	 * Sends the ids of the adapter's weeks, sorted, for the selected child. On success or error it
	 * hides the top bar's progress and cancel button and calls onBackPressed; an error also shows
	 * a toast. The changed flag is cleared right after the request is queued, before any response,
	 * so a failed request is not sent again on a later page change.
	 */
	public void updateWeekOrder() {
		if (this.adapter == null) {
			this.topbar.setProgressVisible(false);
			return;
		}
		new VolleyFeedHandles(this.getContext()).putWeekOrder(this.currentSelectedChild.id, this.extractOrder(), new NetworkListener<JSONObject>() {
			public void onError(String message, int error) {
				PickupRollingFragment.this.topbar.setProgressVisible(false);
				PickupRollingFragment.this.topbar.setCancelVisibility(false);
				Toast.makeText(PickupRollingFragment.this.getContext(), PickupRollingFragment.this.getContext().getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
				PickupRollingFragment.this.getActivity().onBackPressed();
			}

			public void acceptResponse(JSONObject response) {
				PickupRollingFragment.this.topbar.setProgressVisible(false);
				PickupRollingFragment.this.topbar.setCancelVisibility(false);
				PickupRollingFragment.this.getActivity().onBackPressed();
			}
		});
		this.adapter.setChanged(false);
	}

	/**
	 * Sorts the list from getAll in place by ScheduleWeeks' natural order and collects the ids in
	 * that order. For example, if the week with Id 12 sorts before the one with Id 5, the result
	 * is [12, 5].
	 */
	private ArrayList<Integer> extractOrder() {
		ArrayList<Integer> order = new ArrayList();
		List<ScheduleWeeks> weeks = this.adapter.getAll();
		Collections.sort(weeks);

		for(int i = 0; i < weeks.size(); ++i) {
			ScheduleWeeks week = weeks.get(i);
			order.add(week.Id);
		}

		return order;
	}

	private void init() {}

	/**
	 * Lets the adapter report a tapped week; the fragment forwards it to itemClicked.
	 */
	public interface OnItemClickedListener {
		void itemClicked(int position, ScheduleWeekItem item);
	}

	/**
	 * Lets the adapter ask for a drag to start; the fragment passes the view holder to
	 * mItemTouchHelper.
	 */
	public interface OnStartDragListener {
		void onStartDrag(RecyclerView.ViewHolder viewHolder);
	}
}
