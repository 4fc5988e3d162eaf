/*
 * Lists institution contacts for each child whose profile grants the child-contact feature, one
 * child per pager page, with a search filter above them. The rows are the pager item, the filter
 * item and an info text, followed by the current child's contacts, plus a notice text when there
 * are none. fetchData sends one request per child and stores each reply in contacts under that
 * child's index, but only the reply for the page on screen goes into the adapter. childCount
 * counts the replies still pending, so the spinner stops and the filter turns on after the last
 * reply. pageChanged rebuilds the rows from the stored contacts without going to the network, and
 * filtering works from a snapshot of all rows that is restored when the filter text is cleared.
 */
package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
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

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.settings.ContactPermissionsPreferenceFragment;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.PickupPagerItemView;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.ContactItem;
import dk.velberel.bnet.sharedmenu.FilterDataItem;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.PagerItem;
import dk.velberel.bnet.sharedmenu.TextItem;
import dk.velberel.bnet.sharedmenu.TextItemView;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * ContactFragment handles remote contacts with the fragment's actual Activity as onResult return Activity
 */

public class ContactFragment extends BaseFragment implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener, PickupPagerItemView.OnPageChange{
	public SwipeRefreshLayout swipeContainer;
	public EmptyRecyclerView history;
    public LinearLayoutManager mLayoutManager;
	public ImageView empty;

	public HistoryAdapter adapter;
    public List<ListItem> list = new ArrayList<>();
	public PagerItem pagerItem;
    public String infoString, noParentsWishToShareString;
    public FilterDataItem filterItem;
    public ItemTouchHelper mItemTouchHelper;
    /**
     * Index of the page on screen into both the children list and contacts; set by pageChanged.
     */
    public int currentIndex = 0;
    /**
     * Replies still pending in the current fetch; it is reset to the number of children when it
     * reaches zero.
     */
    public int childCount;
    /**
     * Snapshot of every row, taken at the first non-empty filter text; null after each fetch or
     * page change.
     */
    public List<?> oldItems;
    /**
     * True while oldItems holds the unfiltered rows, so each later keystroke filters the full list
     * and not a list that is already narrowed.
     */
    public boolean hasFiltered = false;
	
	/**
	 * Appends at the end and signals only the new range; with 5 rows and 2 matches it reports
	 * positions 5 and 6 as inserted.
	 */
	private void addContactItems(ArrayList<ListItem> items){
		int start = adapter.getItemCount();
		adapter.addItems(items);
		adapter.notifyItemRangeInserted(start, items.size());
	}
	
	/**
	 * Clears the filter state because an old snapshot would belong to the previous data. The pager
	 * and filter items are created once and reused, so the filter listener is attached only once.
	 */
	private void fetchData() {
		VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        adapter.clear();
        hasFiltered = false;
        oldItems = null;
        if(pagerItem == null)
            pagerItem = new PagerItem(this);
        adapter.addItem(pagerItem);
        if(filterItem == null){
            filterItem = new FilterDataItem();
            setupFilterListener();
        }
        adapter.addItem(filterItem);
        adapter.addItem(new TextItem(infoString));

        // Its order sets both the page index and the slot in contacts for each child.
        final List<Child> children = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHILD_CONTACT);
        // contacts is sized to the number of children, with one slot per child.
        contacts = new Contact[children.size()][];
        childCount = children.size();

        for(Child c : children){
            // An error only stops the spinner and shows a toast; it does not decrement childCount.
            handles.getInstitutionContacts(c.InstitutionId, c.id, new NetworkListener<Contact[]>() {
                @Override
                public void onError(String error, int statusCode) {
                	swipeContainer.setRefreshing(false);
		            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void acceptResponse(Contact[] obj) {
                    // indexOf maps the reply to its child's slot, so contacts[i] lines up with
                    // page i.
                    int index = children.indexOf(c);
                    contacts[index] = obj;
                    childCount--;
                    // Only the shown child's contacts go into the adapter, matched by id; the
                    // others wait in contacts for pageChanged.
                    if(c.id == children.get(currentIndex).id){
                        adapter.addItems(obj);
                        AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);

                        // Three rows or fewer means only the pager, filter and info rows are
                        // present (3 + 0 contacts = 3), so the no-contacts notice is added.
                        if(adapter.getItemCount() <= 3){
                            history.setEmptyView(empty);
                            TextItem item = new TextItem(noParentsWishToShareString);
                            adapter.addItem(item);
                        }
                    }
                    // After the last reply, restores childCount for the next fetch, stops the
                    // spinner, enables the filter and redraws every row.
                    if(childCount == 0){
                        childCount = children.size();
                        swipeContainer.setRefreshing(false);
                        filterItem.setEnabled(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
	}

	public static ContactFragment newInstance(){
        ContactFragment fragment = new ContactFragment();
        fragment.init();
        return fragment;
    }

    public void init(){
    	
    }

    private void refresh(){
    	swipeContainer.setRefreshing(true);
    	fetchData();
    }

    /**
     * Walks from the end, so removing index i does not shift the rows still to be visited; each
     * removal is signalled on its own.
     */
    private void removeAllContactItems(){
        for(int i = adapter.getDataset().size() - 1; i >= 0; i--){
            ListItem item = (ListItem) adapter.getDataset().get(i);
            if(item instanceof Contact){
                adapter.getDataset().remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    /**
     * Non-empty text keeps the Contact rows of the snapshot whose containsString matches and swaps
     * them in for the current contacts. Null or empty text restores the snapshot, but only if one
     * exists; empty text before any filtering does nothing.
     */
    private void setupFilterListener(){
        filterItem.setFilterListener(new FilterDataItem.FilterListener() {
            @Override
            public void filter(String filterData) {
                if(filterData != null && !filterData.equals("")){
                    if(!hasFiltered) {
                        // Taken only on the first keystroke; typing "a" and then "an" filters "an"
                        // against all rows, not just the "a" matches.
                        oldItems = new ArrayList<>(adapter.getDataset());
                    }

                    ArrayList<ListItem> newList = new ArrayList<>();
                    for(int i = 0; i < oldItems.size(); i++){
                        if(oldItems.get(i) instanceof Contact){
                            if(((Contact)oldItems.get(i)).containsString(filterData))
                                newList.add((ListItem)oldItems.get(i));
                        }
                    }
                    // Header rows stay in place; only Contact rows are swapped.
                    removeAllContactItems();
                    addContactItems(newList);
                    hasFiltered = true;
                } else if(oldItems != null) {
                    adapter.clear();
                    adapter.addItems((List<ListItem>) oldItems);
                    adapter.notifyDataSetChanged();
                    hasFiltered = false;
                }
            }
        });
    }
	
    @Override
	public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_illness, container, false);
		
		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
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

        infoString = getString(R.string.contacts_edit_your_contact_info);
        noParentsWishToShareString = getString(R.string.contacts_no_parents_wish_to_share_contact_info);
		history = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);
		// The root view is cast to RelativeLayout, so the layout's root must be one or this throws
		// ClassCastException.
		adapter = new HistoryAdapter(list, getContext(), (RelativeLayout)view,
                Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHILD_CONTACT));

        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

		empty = (ImageView) view.findViewById(R.id.dual_header_empty);

        adapter.setOnItemClickedListener(this);

        PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, SlideType.NONE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);
        
        adapter.setSwipeListener(this);
        
        TextView historyheader = (TextView)view.findViewById(R.id.dual_header_history_header);
        historyheader.setText(getResources().getString(R.string.contacts_toolbar_header));
        
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fragment_illness_fab);
        
        
        List<Child> children = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHILD_CONTACT);
        childCount = children.size();

        fab.setVisibility(View.GONE);
		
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
		if(item instanceof ContactItem) {
			((ContactItem)item).toggleFolding();
		} else if (item instanceof TextItemView) {
			Intent settings = new Intent(getActivity(), SettingsActivity.class);
			settings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ContactPermissionsPreferenceFragment.class.getName());
			startActivityForResult(settings, 202);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void normalResume() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Flushes the adapter's pending deletions on pause; this is skipped when the profile id is
		// 0 or the view was never built.
		if(Profile.getInstance().id != 0) {
			if(adapter != null){
				adapter.uploadAndEmptyDeleteQueue();
			}
		}
	}

	@Override
	public void onItemArchive(ListItem item, int position) {

	}

	@Override
	public void onItemDelete(ListItem item, int position) {

	}

    /**
     * One array per child in children order, filled in by the fetch replies; a slot stays null
     * until its reply arrives.
     */
    public Contact[][] contacts;

    @Override
    public void pageChanged(int index) {
        String s = "page change: " + index;
        currentIndex = index;
        adapter.clear();
        hasFiltered = false;
        oldItems = null;
        adapter.addItem(pagerItem);
        adapter.addItem(filterItem);
        adapter.addItem(new TextItem(infoString));
        adapter.addItems(contacts[index]);
        // As in fetchData, three rows means no contacts for this child, so the notice text
        // follows.
        if(adapter.getItemCount() <= 3){
            adapter.addItem(new TextItem(noParentsWishToShareString));
        }
        adapter.notifyDataSetChanged();

    }

}
