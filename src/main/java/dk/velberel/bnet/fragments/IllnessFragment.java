/*
 * Lists the children's illnesses whose last absent day is after yesterday. It sends one history
 * request per child and counts the replies down in childCount. When the count reaches zero, the
 * list is redrawn, the cache records whether any illness is current, and the spinner stops. The
 * adapter's delete queue is uploaded and emptied before a pull-to-refresh and on pause. A tap and
 * the button both open IllnessActivity, and any result from it reloads the list.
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
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.SimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The children's current and coming illnesses, one request per child; a tap opens the report in
 * IllnessActivity and the button starts a new one.
 */
public class IllnessFragment extends BaseFragment implements NetworkListener<Illness[]>, HistoryAdapter.OnItemClick {

    public SwipeRefreshLayout swipeContainer;
    public EmptyRecyclerView history;
    public ImageView empty;
    public List<ListItem> list = new ArrayList<>();
    public HistoryAdapter adapter;
    /**
     * Replies still expected from the current fetch: set to the number of children, then lowered
     * once per answer or non-401 error.
     */
    public int childCount;

    public static IllnessFragment newInstance() {
        return new IllnessFragment();
    }

    private void fetchData() {
        adapter.clear();
        // With an empty child list no request is made, so onAnswer never runs for this fetch.
        childCount = Profile.getInstance().getChildList().size();
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        for (Child child : Profile.getInstance().getChildList()) {
            vfh.getIllnessHistory(child.id, this);
        }
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illness, container, false);
        swipeContainer = view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(() -> {
            // Uploads and empties the delete queue before the reload starts.
            adapter.uploadAndEmptyDeleteQueue();
            fetchData();
        });
        swipeContainer.setColorSchemeResources(R.color.main);
        // Posted so the spinner is switched on after the view has been laid out.
        swipeContainer.post(() -> swipeContainer.setRefreshing(true));

        history = view.findViewById(R.id.dual_header_history_container);
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, Profile.getInstance().getChildList());
        history.setLayoutManager(new LinearLayoutManager(getActivity()));
        history.setAdapter(adapter);
        empty = view.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);
        // Swipes on rows are routed through SimpleItemTouchHelperCallback to the adapter.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter)).attachToRecyclerView(history);

        ((TextView) view.findViewById(R.id.dual_header_history_header)).setText(getString(R.string.illness_activity_toolbar_header));
        FloatingActionButton fab = view.findViewById(R.id.fragment_illness_fab);
        // Request code 1 is never checked; onActivityResult reloads on any result, including a
        // cancel.
        fab.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), IllnessActivity.class), 1));

        fetchData();
        return view;
    }

    @Override
    public void itemClicked(HistoryItemView view, int position) {
        Illness item = (Illness) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), IllnessActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("userid", item.UserId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    @Override
    public void acceptResponse(Illness[] illnesses) {
        Calendar yesterday = ViewUtils.getYesterday();
        for (Illness illness : illnesses) {
            Calendar last = Calendar.getInstance(Config.locale);
            last.setTime(illness.LastAbsentDay);
            // Only illnesses whose last absent day is after ViewUtils.getYesterday() are kept;
            // others are dropped from the list.
            if (last.after(yesterday)) adapter.addItem(illness);
        }
        onAnswer();
    }

    @Override
    public void onError(String message, int code) {
        // A 401 logs the user out and skips onAnswer, so the count for this fetch never reaches
        // zero.
        if (code == 401) {
            ViewUtils.logUserOut(getActivity());
            return;
        }
        onAnswer();
    }

    private void onAnswer() {
        childCount--;
        if (childCount == 0) {
            adapter.notifyDataSetChanged();
            // Stores whether any current illness was found; for example, 2 rows give true and 0
            // rows give false.
            AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);
            // The empty image is attached only when the finished list has no rows.
            if (adapter.getItemCount() == 0) history.setEmptyView(empty);
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void normalResume() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when the profile id is 0, and before getRealView has created the adapter.
        if (Profile.getInstance().id != 0 && adapter != null) adapter.uploadAndEmptyDeleteQueue();
    }
}
