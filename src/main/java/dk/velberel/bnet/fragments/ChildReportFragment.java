/*
 * Shows the signed-in profile's child reports in a pull-to-refresh list and downloads and opens a
 * report's file when its row is tapped. getRealView inflates the layout, binds the views, wires
 * the refresh control, builds the adapter and starts the first fetch. Each fetch clears the
 * adapter and asks VolleyFeedHandles for the reports, with this fragment as the listener.
 * acceptResponse appends the reply and stops the spinner, while onError logs the user out on 401
 * or otherwise stops the spinner. onCreate prepares the base URL and download manager that taps
 * rely on, and coming back from another activity fetches again.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.childreport.ChildReport;
import dk.velberel.bnet.childreport.ChildReportAdapter;
import dk.velberel.bnet.childreport.ChildReportView;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * ChildReportFragment handles remote childreports with the fragment's actual Activity as onResult return Activity
 */

public class ChildReportFragment extends BaseFragment implements NetworkListener<ChildReport[]>, ChildReportAdapter.OnItemClick{
	public View view;
	public SwipeRefreshLayout swipeContainer;
    public LinearLayoutManager mLayoutManager;
	public ImageView emptyItemsImage;
	public TextView historyHeader;
	
    public ChildReportAdapter adapter;
    /**
     * Backing list handed to the adapter in setupAdapter.
     */
    public List<ChildReport> list = new ArrayList<>();
    /**
     * Set in onCreate and ends with a slash, so setupDownload only appends the report Id; profile
     * id 12 and report Id 7 give a path ending in /users/12/childreport/7.
     */
    public String baseUrl;
	public FileAttachmentDownloadManager attachmentManager;
	public EmptyRecyclerView history;

	/**
	 * Pauses the calling thread for 50 ms and then clears the adapter, so a refresh replaces the
	 * list instead of appending to it; the reply arrives later through acceptResponse or onError.
	 */
	private void fetchData() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
		adapter.clear();
		// Passing this routes the reply to acceptResponse or onError on this fragment.
		handles.getChildReports(Profile.getInstance().id, this);
	}

	/**
	 * Needs view to be inflated first; setupViews and setupAdapter use the fields bound here.
	 */
	private void initViews(){
		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);
		history = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);
		historyHeader = (TextView) view.findViewById(R.id.dual_header_history_header);
		emptyItemsImage = (ImageView) view.findViewById(R.id.dual_header_empty);
	}
	
    public static ChildReportFragment newInstance(){
    	ChildReportFragment fragment = new ChildReportFragment();
      fragment.init();
      return fragment;
    }

    private void init(){
    	
    }

    private void refresh(){
    	swipeContainer.setRefreshing(true);
    	fetchData();
    }

    /**
     * Needs history from initViews and must run before fetchData, which clears the adapter.
     * Registering this fragment sends row taps to itemClicked.
     */
    private void setupAdapter(){
        adapter = new ChildReportAdapter(list, getContext());
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setHasFixedSize(true);
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);
        
        adapter.setOnItemClickedListener(this);
    }

	/**
	 * Joins baseUrl with the report's Id and gives the manager both the report and the address, so
	 * it can download the file and launch it.
	 */
	private void setupDownload(ChildReport report) {
        String href = baseUrl + report.Id;
		attachmentManager.downloadFileAndLaunch(report, href);
	}

	private void setupViews(){
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeContainer.setRefreshing(true);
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

		// Posted to the view's queue so the spinner appears once the layout is attached, which
		// covers the first fetch started in getRealView.
		swipeContainer.post(new Runnable() {
	        @Override
	        public void run() {
	        	swipeContainer.setRefreshing(true);
	        }
	    });
		
		historyHeader.setText(getResources().getString(R.string.child_report_toolbar_header));
	}
	
	@Override
	public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: initViews binds the fields that setupViews and setupAdapter use, and
		// fetchData needs the adapter.
		view = inflater.inflate(R.layout.fragment_contacts, container, false);
		initViews();
		setupViews();
		setupAdapter();
		
		fetchData();

		return view;
	}

	@Override
	public void itemClicked(ChildReportView item, int position) {
		String s = "GET ITEM WITH ID: " + ((BaseAttachment)adapter.getItem(position)).Id;
		setupDownload(adapter.getItem(position));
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
        // Reads the profile id once here, so the URL keeps the id that was current when the
        // fragment was created.
        baseUrl = String.format("%s/users/%d/childreport", "https://api.customer.example", Profile.getInstance().id) + "/";
		attachmentManager = new FileAttachmentDownloadManager(getActivity());
	}

	@Override
	public void onError(String message, int code) {
		if(code == 401){
			ViewUtils.logUserOut(getActivity());
			return;
		}
		if (adapter.getItemCount() == 0)
			history.setEmptyView(emptyItemsImage);
		swipeContainer.setRefreshing(false);
	}
 
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void normalResume() {
		
	}
	
	@Override
	public synchronized void acceptResponse(final ChildReport[] obj) {
        adapter.addItems(obj);
        
        if (adapter.getItemCount() == 0)
            history.setEmptyView(emptyItemsImage);
 
        swipeContainer.setRefreshing(false);
	}
}
