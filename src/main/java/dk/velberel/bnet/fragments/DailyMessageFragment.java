/*
 * Shows daily messages dated after yesterday for every child with the check-in-message feature,
 * and opens DailyMessageActivity to write or edit one. fetchData clears the adapter and sends one
 * request per child, with this fragment as the listener. acceptResponse adds each reply's recent,
 * non-empty messages and counts down childCount. After the last reply it redraws the list, stops
 * the spinner and records in the app cache whether any messages exist. onError turns a failed
 * request into an empty reply so the countdown still finishes, except that 401 logs the user out;
 * swiping to refresh and pausing both flush the adapter's pending delete queue.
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
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.SimpleItemTouchHelperCallback;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * DailyMessageFragment handles remote daily messages with the fragment's actual Activity as onResult return Activity
 */

public class DailyMessageFragment extends BaseFragment implements NetworkListener<DailyMessage[]>, HistoryAdapter.OnItemClick{
	public SwipeRefreshLayout swipeContainer;
	public EmptyRecyclerView history;
    public LinearLayoutManager mLayoutManager;
	public ImageView empty;
 
    public HistoryAdapter adapter;
    public List<ListItem> list = new ArrayList<ListItem>();
    /**
     * Read when the fragment object is constructed, so it reflects the profile at that moment;
     * both the requests and the countdown use it.
     */
    public List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE);
	/**
	 * Replies still pending; set in getRealView and reset after each completed round.
	 */
	public int childCount;
	
    public ItemTouchHelper mItemTouchHelper;
	
	/**
	 * Sends one request per child; the replies add to the adapter, which is cleared only here.
	 */
	private void fetchData() {
		VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
		adapter.clear();
		for(Child ch : childrenWithAccess){
			handles.getDailyMessages(ch.id, this);
		}
	}

	public static DailyMessageFragment newInstance(){
		DailyMessageFragment fragment = new DailyMessageFragment();
        fragment.init();
        return fragment;
    }

    private void init(){

    }

    private void refresh(){
    	swipeContainer.setRefreshing(true);
    	fetchData();
    }

    @Override
	public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_illness, container, false);
		
		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);
		
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeContainer.setRefreshing(true);
				// Pending deletions are uploaded before the refetch so the new list reflects them.
				adapter.uploadAndEmptyDeleteQueue();
   				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        refresh();
			}
		});
				
		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(R.color.main);

		swipeContainer.post(new Runnable() {
	        @Override
	        public void run() {
	        	swipeContainer.setRefreshing(true);
	        }
	    });
		
		history = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);
		// The root view is cast to RelativeLayout, so the layout root must be one.
		adapter = new HistoryAdapter(list, getContext(), (RelativeLayout)view, childrenWithAccess);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
		empty = (ImageView) view.findViewById(R.id.dual_header_empty);
        
        adapter.setOnItemClickedListener(this);
        
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);
        
        TextView historyheader = (TextView)view.findViewById(R.id.dual_header_history_header);
        historyheader.setText(getResources().getString(R.string.dailymessage_toolbar_header));
        
        childCount = childrenWithAccess.size();
        
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fragment_illness_fab);
        fab.setIcon(R.drawable.nav_besked);
        // Opens the activity with no extras, so a new message can be written; request code 111 is
        // shared with editing.
        fab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DailyMessageActivity.class);
				startActivityForResult(intent, 111);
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
	
	@Override
	public void itemClicked(HistoryItemView item, int position) {
		String s = "itemClicked " + position;
		
		
		Intent intent = new Intent(getActivity(), DailyMessageActivity.class);
		// The tapped row is cast to DailyMessage, and the message and its UserId are passed so the
		// activity can edit it.
		DailyMessage mess = (DailyMessage)adapter.getItem(position); 
		intent.putExtra("item", mess);
		intent.putExtra("userid", mess.UserId);
		startActivityForResult(intent, 111);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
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
	public void onError(String message, int code) {
		// A 401 logs the user out and returns without counting down, so the spinner is left
		// running.
		if(code == 401){
			ViewUtils.logUserOut(getActivity());
			return;
		}
		// Any other failure counts as an empty reply, so childCount still decrements and the round
		// can finish.
		acceptResponse(new DailyMessage[0]);
	}
 
	@Override
	public void normalResume() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(Profile.getInstance().id != 0) {
			if(adapter != null){
				adapter.uploadAndEmptyDeleteQueue();
			}
		}
	}

	/**
	 * Keeps only messages whose Message is neither null nor empty.
	 */
	private List<DailyMessage> removeEmptyDailyMessages(DailyMessage[] messages){
		List<DailyMessage> retList = new ArrayList<>();
		for(DailyMessage m : messages){
			if(m.Message != null && !m.Message.equals("")){
				retList.add(m);
			}
		}
		return retList;
	}

	@Override
	public synchronized void acceptResponse(final DailyMessage[] obj) {
		Calendar yesterday = ViewUtils.getYesterday();
		for(DailyMessage d : removeEmptyDailyMessages(obj)){
			Calendar current = Calendar.getInstance(Config.locale);
			current.setTime(d.Date);
			// Keeps only messages dated strictly after the Calendar returned by
			// ViewUtils.getYesterday.
			if(current.after(yesterday)){
				adapter.addItem(d);
			}
		}
		
		childCount--;
		String s = "got illness - child count: " + childCount;
		
		// Runs once per round, after the reply for every child in childrenWithAccess has arrived.
		if(childCount == 0){
			adapter.notifyDataSetChanged();
			childCount = childrenWithAccess.size();
			swipeContainer.setRefreshing(false);
			// The cache flag is true when at least one recent message was added.
			AppCacheUtils.getInstance(getContext()).setFutureDailyMessages(adapter.getItemCount() != 0);
			
			if(adapter.getItemCount() == 0)
				history.setEmptyView(empty);
		}
	}

}
