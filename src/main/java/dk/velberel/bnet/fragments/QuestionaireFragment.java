/*
 * Shows a pull-to-refresh list of questionnaires for the children whose access covers the
 * PERMISSION feature type, with one network request per child. The child list is taken once when
 * the fragment is constructed. getRealView builds the list, its swipe helper and the spinner, then
 * calls fetchData, which clears the adapter and sends the requests. Each response or error lowers
 * childCount by one, and the callback that brings it to zero redraws the list, resets the counter,
 * stores a cache flag and stops the spinner. Tapping an item opens QuestionaireActivity, returning
 * from it reloads everything, and pausing uploads the adapter's delete queue.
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

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.quickmenu.QuestionaireActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class QuestionaireFragment extends BaseFragment implements HistoryAdapter.OnItemClick{

  public ItemTouchHelper mItemTouchHelper;
  public LinearLayoutManager mLayoutManager;
  public EmptyRecyclerView history;
  public HistoryAdapter adapter;
  public ImageView empty;
  /**
   * Backing list handed to the HistoryAdapter when the view is built.
   */
  public List<ListItem> list = new ArrayList<>();

  public static QuestionaireFragment newInstance() {
    QuestionaireFragment fragment = new QuestionaireFragment();
    fragment.init();
    return fragment;
  }

  /**
   * Number of child requests still outstanding in the current fetch round.
   */
  public int childCount;
  /**
   * Resolved once in the constructor and reused by every fetch round, both for the requests and
   * for resetting childCount.
   */
  public List<Child> childrenWithAccess;

  public SwipeRefreshLayout swipeContainer;

  public QuestionaireFragment() {
    // Its size seeds childCount in getRealView and decides whether fetchData sends any request at
    // all.
    childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PERMISSION);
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
    // Posted to the view's message queue, so the spinner is turned on after the current layout
    // pass rather than straight after inflation.
    swipeContainer.post(new Runnable() {
      @Override
      public void run() {
        swipeContainer.setRefreshing(true);
      }
    });

    history = view.findViewById(R.id.dual_header_history_container);
    adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, childrenWithAccess);
    history.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(getActivity());
    history.setLayoutManager(mLayoutManager);
    history.setAdapter(adapter);
    empty = view.findViewById(R.id.dual_header_empty);
    adapter.setOnItemClickedListener(this);
    // Row swipes are handled by PostItemTouchHelperCallback in RESTORE mode, which acts on this
    // adapter.
    PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
    mItemTouchHelper = new ItemTouchHelper(callback);
    mItemTouchHelper.attachToRecyclerView(history);
    TextView header = view.findViewById(R.id.dual_header_history_header);
    header.setText(getResources().getString(R.string.Tilladelser));
    // Must be set before fetchData below, because each callback lowers it and only the callback
    // that reaches zero finishes the round.
    childCount = childrenWithAccess.size();

    // hide add button, not used in this fragment
    FloatingActionButton addBtn = view.findViewById(R.id.fragment_illness_fab);
    addBtn.setVisibility(View.GONE);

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

    // With no children no callback would ever arrive, so the round ends here: the empty view is
    // attached and the spinner is stopped at once.
    if (childrenWithAccess.isEmpty()) {
      history.setEmptyView(empty);
      swipeContainer.post(new Runnable() {
        @Override
        public void run() {
          swipeContainer.setRefreshing(false);
        }
      });
      return;
    }

    // One request per child; responses can arrive in any order, and the loop variable captured by
    // the listener ties each response to its child.
    for (final Child child : childrenWithAccess) {
      fetcher.getQuestionnaire(child.id, new NetworkListener<Questionnaire[]>() {
        @Override
        public void onError(String message, int statusCode) {
          // A failed child request counts down like an empty response, so the batch still completes.
          DebugLogger.log("error on fetch: ", message);
          acceptResponse(new Questionnaire[0]);
        }

        @Override
        public void acceptResponse(Questionnaire[] response) {
          for (Questionnaire q : response) {
            // Tags each questionnaire with the id of the child it was fetched for, since that link
            // exists only through this closure.
            q.setUserId(child.id);
            adapter.addItem(q);
          }

          // Example: with three children the third callback, whether a response or an error, takes
          // the count from 1 to 0 and is the only one that redraws the list.
          childCount -= 1;
          if (childCount == 0) {
            adapter.notifyDataSetChanged();
            // Reset here because fetchData does not set childCount, so the next refresh must start
            // counting from the full total again.
            childCount = childrenWithAccess.size();

			// Records in the app cache whether this round produced at least one item.
			AppCacheUtils.getInstance(getContext()).setIllnessAbsense(adapter.getItemCount() != 0);

            // The empty view is attached only when the whole round returned nothing.
            if (adapter.getItemCount() == 0) {
              history.setEmptyView(empty);
            }
            swipeContainer.setRefreshing(false);
          }
        }
      });
    }
  }

  private void refresh() {
    // Called from the pull-to-refresh listener; it shows the spinner and starts a new fetch round.
    swipeContainer.setRefreshing(true);
    fetchData();
  }

  @Override
  public void normalResume() {

  }

  public void init() {

  }

  @Override
  public void itemClicked(HistoryItemView v, int adapterPosition) {
    String message = "itemClicked " + adapterPosition;

    Intent intent = new Intent(getActivity(), QuestionaireActivity.class);
    // The item is cast to Questionnaire, which holds because fetchData adds only Questionnaire
    // objects to this adapter.
    Questionnaire item = (Questionnaire) adapter.getItem(adapterPosition);
    intent.putExtra("item", item);
    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Reloads whatever the request or result code is, so changes made in the questionnaire screen
    // show up; the spinner is posted as in getRealView.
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
    if (Profile.getInstance().id != 0 && adapter != null) {
      adapter.uploadAndEmptyDeleteQueue();
    }
  }
}
