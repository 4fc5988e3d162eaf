package dk.velberel.bnet.fragments.mail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.abstracts.EndlessRecyclerOnScrollListener;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostBoxAdapter;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;
import dk.velberel.bnet.views.OnDetailsSwitch;

/**
 * This class acts as a fragment holding a recycler view to display post objects in
 * one of the given mailboxes defined by inboxes
 *
 */
public class PostBoxFragment extends BaseFragment implements NetworkListener<PostMessage[]> {

    private static final String ARG_SLIDE_TYPE = "slide_type";
    private static final String ARG_MAILBOX_ID = "mailbox_id";

    /**
     * Slide type passed to the adapter and the swipe callback; set only through init, so it is
     * null until newInstance or init has run.
     */
    public SlideType mSlideType;
    /**
     * Values 1 to 4 pick the header text in getHeaderText; any other id leaves the header empty.
     */
    public int mMailboxId; // This will be the identifier of the mailbox used to determine type
    public EmptyRecyclerView mRecyclerView;
    public SwipeRefreshLayout swipeContainer;
    public PostBoxAdapter adapter;
    public VolleyFeedHandles vfh;
    public ItemTouchHelper mItemTouchHelper;
    public LinearLayoutManager mLayoutManager;
    public ImageView empty;

    public FloatingActionButton fab;

    /**
     * Page counter starts at 1; fetchData puts it back to 1 and each load-more call adds one
     * before fetching.
     */
    public int atPage = 1;
    public EndlessRecyclerOnScrollListener scrollListener;
    public EditText searchTextField;
    public TextView headerText;
    public ImageView searchIcon;
    /**
     * When true, addItems sends the current text of searchTextField as a search term along with
     * the mailbox and page.
     */
    public boolean inSearchMode = false;

    /**
     * @param mSlideType the type of the slide, for a slide to be properly displayed
     * @param mailboxId the mailbox is used to determine the mail feed
     * @return the instance of the post box fragment
     */
    public static PostBoxFragment newInstance(SlideType mSlideType, int mailboxId) {
        // The mailbox id and slide type are also kept in the fragment arguments, so a fragment
        // rebuilt by the system gets them back in getRealView.
        PostBoxFragment fragment = new PostBoxFragment();
        fragment.init(mSlideType, mailboxId);
        Bundle args = new Bundle();
        args.putSerializable(ARG_SLIDE_TYPE, mSlideType);
        args.putInt(ARG_MAILBOX_ID, mailboxId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The boilerplate initialization method for a fragment, to set dynamic behaviour
     *
     * @param mSlideType the type of the slide, for a slide to be properly displayed
     * @param mailboxId the mailbox is used to determine the mail feed
     */
    public void init(SlideType mSlideType, int mailboxId) {
        this.mSlideType = mSlideType;
        this.mMailboxId = mailboxId;
    }

    /**
     * This method is called usually by the activity on resume and fetches
     * the initial batch of posts
     */
    @Override
    public void normalResume() {
        // Post the view update to the main UI thread.
        swipeContainer.post(new Runnable() { // Show that something is loading
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        // Pause to let the UI update
        try {
            // This sleep runs on the calling thread; when that is the main thread, the posted
            // setRefreshing runnable cannot run until it returns.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        fetchData();
    }

    @Override // Overridden to adding the swipeContainer
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (mSlideType == null && args != null) {
            init((SlideType) args.getSerializable(ARG_SLIDE_TYPE), args.getInt(ARG_MAILBOX_ID));
        }
        View v = inflater.inflate(R.layout.fragment_post_box, container, false);

        // This instance is created and then dropped; addItems creates its own vfh the first time
        // it is needed.
        new VolleyFeedHandles(getActivity());

        swipeContainer = v.findViewById(R.id.postbox_swipe_container);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);

        // Post the view update to the main UI thread.
        swipeContainer.post(new Runnable() { // Show that something is loading
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        // The cast needs the hosting activity to implement OnDetailsSwitch and the layout root to
        // be a RelativeLayout, or it throws ClassCastException.
        adapter = new PostBoxAdapter(getActivity(), mSlideType, (OnDetailsSwitch) getActivity(), (RelativeLayout) v);

        mRecyclerView = v.findViewById(R.id.postbox_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        empty = v.findViewById(R.id.fragment_post_empty);

        // The swipe callback is given the same adapter as the list, so swipe actions act on the
        // items shown.
        PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, mSlideType);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onScrollChange(int dx, int dy) { }

            @Override
            public void onLoadMore(int current_page) {
                // The field is incremented before the fetch, so the first load-more asks for page
                // 2 after fetchData has loaded page 1.
                atPage += 1;
                addItems(atPage);
            }
        };
        // The endless listener must be attached before fetchData runs, because fetchData calls
        // resetCurrentPage on it.
        mRecyclerView.setOnScrollListener(scrollListener);

        headerText = v.findViewById(R.id.postbox_header_text);
        headerText.setText(getHeaderText());

        searchTextField = v.findViewById(R.id.postbox_header_edittext);
        searchTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search key on the keyboard starts a search; other editor actions return
                // false, so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refresh();
                    ViewUtils.setKeyboardVisible(false, getActivity(), searchTextField);
                    handled = true;
                }
                return handled;
            }
        });

        searchIcon = v.findViewById(R.id.postbox_header_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field's visibility acts as the toggle state and is kept in step with
                // inSearchMode in both branches.
                if (searchTextField.getVisibility() == View.GONE) {
                    headerText.setVisibility(View.GONE);
                    searchTextField.setVisibility(View.VISIBLE);
                    searchTextField.requestFocus();
                    searchIcon.setImageResource(R.drawable.clear);
                    inSearchMode = true;
                    ViewUtils.setKeyboardVisible(true, getActivity(), searchTextField);
                } else {
                    headerText.setVisibility(View.VISIBLE);
                    // The text is cleared and inSearchMode set false before refresh, so the reload
                    // runs as a plain, unfiltered fetch from page 1.
                    searchTextField.setText("");
                    searchTextField.setVisibility(View.GONE);
                    searchIcon.setImageResource(R.drawable.loop);
                    inSearchMode = false;
                    refresh();
                    ViewUtils.setKeyboardVisible(false, getActivity(), searchTextField);
                }

            }
        });

        fab = v.findViewById(R.id.fragment_post_box_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null message with type NEW opens an empty composer, with no reply or forward
                // data filled in.
                PostComposerFragment postComposerFragment = PostComposerFragment.newInstance(null, PostComposerFragment.messageType.NEW);
                ((BNetActivity) getActivity()).switchFragment(postComposerFragment);
            }
        });
        return v;
    }

    /**
     * Determines which header text to use
     *
     * @return the header text
     */
    private String getHeaderText() {
        // Starts empty, so an unknown mailbox id gives a blank header rather than an error.
        String headerText = "";
        switch (mMailboxId) {
            case 1:
                headerText = getString(R.string.drawer_nav_mail_group_item_sent);
                break;
            case 2:
                headerText = getString(R.string.drawer_nav_mail_group_item_inbox);
                break;
            case 3:
                headerText = getString(R.string.drawer_nav_mail_group_item_trashbin);
                break;
            case 4:
                headerText = getString(R.string.drawer_nav_mail_group_item_archive);
                break;
        }
        return headerText;
    }

    /**
     * Get the id of the mailbox
     *
     * @return the id of the mailbox
     */
    public int getMailboxId() {
        return mMailboxId;
    }

    /**
     * Clears shown items and resets both page counters before loading page 1, so results never mix
     * with those from an earlier query.
     */
    private void fetchData() {
        adapter.clear();
        atPage = 1;
        // Without this reset the scroll listener would keep its old page count and could miss or
        // repeat load-more calls after a refresh.
        scrollListener.resetCurrentPage();
        addItems(atPage);
    }

    /**
     * Reloads all the data from empty set by resetting queue and current page, and
     * then adds items from page 1
     */
    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    /**
     * Uses the VolleyFeedHandles class to load items from the given mailbox
     *
     * @param atPage the page to fetch data from
     */
    private void addItems(int atPage) {
        // Created lazily because getRealView does not store its instance in vfh.
        if (vfh == null) {
            vfh = new VolleyFeedHandles(getActivity());
        }

        if (inSearchMode) {
            // The search term is read at the moment of each request, so later pages use whatever
            // text the field holds at that time.
            vfh.getPostForMailboxWithSearchTerm(mMailboxId, atPage, searchTextField.getText().toString(), PostBoxFragment.this);
        } else {
            vfh.getPostForMailbox(mMailboxId, atPage, PostBoxFragment.this);
        }
    }

    /**
     * Handles an standard error from network
     *
     * @param error the message
     * @param status the status indicating error type
     */
    @Override
    public void onError(String error, int status) {
        // Only the spinner is stopped; the built message is not shown or logged, and items already
        // loaded stay in place.
        swipeContainer.setRefreshing(false);
        String errorMessage = "status " + status + " - " + error;
    }

    /**
     * Acceps the response fetched by VolleyFeedHandles
     *
     * @param result the new items
     */
    @Override
    public void acceptResponse(PostMessage[] result) {
        // Results are appended, so each page adds to the list; fetchData is what clears it.
        adapter.addAll(result); // add items
        // The empty view is set only when nothing at all is loaded.
        if (adapter.getItemCount() == 0) {
            mRecyclerView.setEmptyView(empty);
        }
        swipeContainer.setRefreshing(false); // hide the loading bar in the refresh view
    }

    @Override
    public void onPause() {
        super.onPause();
        // An id of 0 is taken to mean no user is logged in, so the delete queue is not uploaded.
        if(Profile.getInstance().id != 0) {
            // The adapter is null if onPause runs before getRealView has built it.
            if (adapter != null) adapter.uploadAndEmptyDeleteQueue();
        }
    }
}
