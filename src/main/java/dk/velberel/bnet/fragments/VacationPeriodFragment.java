/*
 * Lists the vacation periods of the profile's children and opens a period for editing if it was
 * last edited today or later. It reuses the illness layout and hides that layout's add button, so
 * no new period can be created from this screen. fetchHolidayData sends one request for the
 * profile id. The answer is grouped by child, and the code flattens it into the adapter, tagging
 * each period with its child id. The spinner stops on success and on error, and a toast is shown
 * on error only while the fragment is attached. Returning from the period screen reloads the list,
 * and queued deletions are uploaded in onPause.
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
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.VacationPeriodActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodWrapper;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists the vacation periods of the profile's children.
 */
public class VacationPeriodFragment extends BaseFragment implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {

    public EmptyRecyclerView history;
    public ImageView empty;
    public LinearLayoutManager mLayoutManager;

    public SwipeRefreshLayout swipeContainer;
    public List<ListItem> list = new ArrayList<>();
    public HistoryAdapter adapter;

    public ItemTouchHelper mItemTouchHelper;


    public int childCount;


    /**
     * Unlike the per-child history requests, one call returns every child's periods. The answer
     * arrives in the anonymous listener below.
     */
    private void fetchHolidayData() {
        VolleyFeedHandles vrh = new VolleyFeedHandles(getActivity());
        adapter.clear();

        vrh.getVacationPeriods(Profile.getInstance().id, new NetworkListener<VacationPeriodWrapper[]>() {
            @Override
            public void acceptResponse(VacationPeriodWrapper[] res) {

                for (VacationPeriodWrapper vpWrapper : res) {
                    for (VacationPeriod vp : vpWrapper.VacationPeriods) {
                        // Copies the wrapper's child id into each period, so every row still knows
                        // its child after the groups are flattened into one list.
                        vp.ChildId = vpWrapper.ChildId;
                        adapter.addItem(vp);
                    }
                }
                // Notifies once after all wrappers are added. An empty answer leaves the cleared
                // adapter empty.
                adapter.notifyDataSetChanged();
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onError(String message, int errorCode) {
                swipeContainer.setRefreshing(false);
                // getActivity is null once the fragment is detached, so the toast is skipped then.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static VacationPeriodFragment newInstance() {
        VacationPeriodFragment fragment = new VacationPeriodFragment();
        fragment.init();
        return fragment;
    }

    public void init() {
    }

    @Override
    public void normalResume() {

    }

    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchHolidayData();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the illness layout, so the dual_header ids and fragment_illness_fab used below
        // come from it.
        View view = inflater.inflate(R.layout.fragment_illness, container, false);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads without sending queued deletions first; those go out in onPause.
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);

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

        // Swipes use the RESTORE slide type. Swipe events are routed back to this fragment through
        // setSwipeListener.
        ItemTouchHelper.Callback callback = new PostItemTouchHelperCallback(this.adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);
        adapter.setSwipeListener(this);

        ((TextView) view.findViewById(R.id.dual_header_history_header)).setText(getResources().getString(R.string.VacationBooking));
        childCount = Profile.getInstance().getChildList().size();

        com.getbase.floatingactionbutton.FloatingActionButton fab = (com.getbase.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.fragment_illness_fab);
        // Hidden, so this screen has no way to add a period.
        fab.setVisibility(View.GONE);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        fetchHolidayData();
        return view;
    }

    @Override
    public void itemClicked(HistoryItemView view, int position) {
        String message = "itemClicked " + position;

        Calendar itemCal = Calendar.getInstance();
        // The cast assumes every row is a VacationPeriod, which fetchHolidayData ensures by adding
        // only those.
        itemCal.setTime(((VacationPeriod) this.adapter.getItem(position)).LastEditDate);

        // Opens the period only when its last edit date is not before today. For example, an item
        // last edited today opens, while one edited yesterday does not.
        if (DateUtil.daysAgo(itemCal.getTime()) <= 0) {
            Intent intent = new Intent(getActivity(), VacationPeriodActivity.class);
            // Only the period is passed. Its ChildId was set during the fetch.
            intent.putExtra("item", (VacationPeriod) this.adapter.getItem(position));
            startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after any return from VacationPeriodActivity, whatever the request or result
        // code.
        swipeContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeContainer.setRefreshing(true);
                                }
                            }
        );
        fetchHolidayData();
    }


    /**
     * A swipe delete or archive triggers no action in this fragment.
     */
    @Override
    public void onItemDelete(ListItem item, int position) {

    }

    @Override
    public void onItemArchive(ListItem item, int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when there is no profile id or the view, and with it the adapter, has not been
        // created.
        if (Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }
}
