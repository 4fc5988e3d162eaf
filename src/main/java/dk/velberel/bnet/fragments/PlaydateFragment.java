/*
 * Lists playdate invitations for the profile's children in a swipeable history list, where a swipe
 * cancels, declines or accepts an invitation. When playdateItem is null, fetchData requests
 * invitations per child and appends each reply to the adapter, finishing once the shared
 * childCount counter reaches zero; otherwise it shows only that invitation. Swiping an invitation
 * whose host is the child it was fetched for cancels it. Any other swipe opens CommentActivity,
 * and onActivityResult sends a NotAttending (request 230) or Attending (request 231) answer.
 * Network replies lead back to fetchData or close the screen, and onPause hands the adapter's
 * delete queue to uploadAndEmptyDeleteQueue.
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
import dk.velberel.bnet.activities.quickmenu.PlaydateActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.models.PlaydateInvitationCreate;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.CommentActivity;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaydateFragment extends BaseFragment implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {

    public HistoryAdapter adapter;
    public List<ListItem> list = new ArrayList<>();
    public EmptyRecyclerView history;
    public LinearLayoutManager mLayoutManager;

    public ItemTouchHelper mItemTouchHelper;

    /**
     * Counts replies still pending in fetchData. It starts at the number of children and is reset
     * after each full round.
     */
    public int childCount;

    /**
     * When non-null, fetchData shows only this invitation, and a successful answer closes the
     * screen with onBackPressed instead of refetching.
     */
    public PlaydateInvitation playdateItem;

    public void init() {
    }

    public PlaydateFragment() {
    }

    @Override
    public void normalResume() {
    }

    public static PlaydateFragment newInstance() {
        PlaydateFragment fragment = new PlaydateFragment();
        fragment.init();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public SwipeRefreshLayout swipeContainer;
    public ImageView empty;


    @Override
    public View getRealView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_illness, container, false);

        swipeContainer = rootView.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refresh();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.main);


        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
            }
        });


        history = rootView.findViewById(R.id.dual_header_history_container);

        // The adapter receives only children with access to the playdate feature, while fetchData
        // queries every child in getChildList.
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) rootView, Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PLAYDATE));

        history.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        empty = rootView.findViewById(R.id.dual_header_empty);

        adapter.setOnItemClickedListener(this);

        PostItemTouchHelperCallback itemTouchHelperCallback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        // Swipes on rows are reported through the adapter to onItemDelete and onItemArchive,
        // registered by setSwipeListener below.
        mItemTouchHelper.attachToRecyclerView(history);
        adapter.setSwipeListener(this);


        TextView headerTitle = rootView.findViewById(R.id.dual_header_history_header);
        headerTitle.setText(getResources().getString(R.string.Legeaftaler));

        FloatingActionButton playdate_fab = rootView.findViewById(R.id.fragment_illness_fab);
        playdate_fab.setIcon(R.drawable.nav_playdate);

        // Must equal the number of fetchData requests so the final reply is recognized.
        childCount = Profile.getInstance().getChildList().size();

        playdate_fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            Intent intent = new Intent(getActivity(), PlaydateActivity.class);
                // Request code 1 matches neither answer branch, so returning from PlaydateActivity
                // lands in the final else and refetches.
                startActivityForResult(intent, 1);
            }
        });

        try {
            Thread.sleep(50);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
        fetchData();

        return rootView;
    }

    private void refresh() {
        startSpinner();
        fetchData();
    }

    private void startSpinner() {
        // Posted so the indicator changes on the UI thread after pending layout, which lets
        // network callbacks call it directly.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
    }

    private void stopSpinner() {
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
            }
        });
    }

    @Override
    public void itemClicked(HistoryItemView view, int position) {
        DebugLogger.log("itemClicked ", position);
    }



    @Override
    public void onItemDelete(ListItem item, int position) {
        DebugLogger.log("del pos: ", position);
        PlaydateInvitation pi =  (PlaydateInvitation)item;
        // relavantFor is the child the invitation was fetched for. When that child is the host,
        // the invitation is cancelled, and otherwise a comment is collected for a NotAttending
        // answer under code 230.
        if (pi.relavantFor == pi.HostChildId.Id) {
            cancelInvitation(pi);
        } else {
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("playdate", pi);
            startActivityForResult(intent, 230);
        }
    }

    @Override
    public void onItemArchive(ListItem item, int position) {
        DebugLogger.log("arch pos: ", position);
        PlaydateInvitation pi =  (PlaydateInvitation)item;
        // Same test as onItemDelete, but the non-host path uses code 231, which onActivityResult
        // answers as Attending.
        if (pi.relavantFor == pi.HostChildId.Id) {
            cancelInvitation(pi);
        } else {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("playdate", pi);
        startActivityForResult(intent, 231);
        }
    }



    private void cancelInvitation(final PlaydateInvitation item) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        // Reuses the invitation's own data as a create request with Canceled set, so posting it
        // cancels this invitation.
        PlaydateInvitationCreate pic = PlaydateInvitationCreate.getCreateFromInvitation(item);
        pic.Canceled = true;
        vfh.postPlaydateInvitation(pic, new NetworkListener<String>() {
            @Override
            public void onError(final String error, final int errorCode) {
                // Failure and success both refetch, so the swiped row reappears or disappears
                // according to the server state.
                fetchData();
            }

            @Override
            public void acceptResponse(final String response) {
                fetchData();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The spinner starts for every result; each branch ends in a fetchData or onBackPressed.
        startSpinner();
        String a = "req: " + requestCode + " res: " + resultCode;
        // Only resultCode 1 sends an answer. Any other result, such as a comment screen left
        // without saving, falls through to a plain refresh.
        if (requestCode == 230 && resultCode == 1) {

            PlaydateInvitation playdateItem = (PlaydateInvitation) data.getSerializableExtra("playdate");
            String comment = data.getStringExtra("comment");
            PlaydateAnswer pa = getPlaydateAnswer(playdateItem, comment, PlaydateAnswer.AnswerType.NotAttending);

            VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
            vfh.putPlaydate(pa, pa.InviteeId, playdateItem.Id, new NetworkListener<JSONObject>() {
                @Override
                public void onError(final String error, final int errorCode) {
                    fetchData();
                }

                @Override
                public void acceptResponse(final JSONObject response) {
                    // The field, not the local variable of the same name, decides whether to close
                    // the screen or refetch.
                    if (PlaydateFragment.this.playdateItem != null) {
                        getActivity().onBackPressed();
                    } else {
                        fetchData();
                    }
                }
            });

        } else if (requestCode == 231 && resultCode == 1) {
            PlaydateInvitation playdateItem = (PlaydateInvitation) data.getSerializableExtra("playdate");
            String comment = data.getStringExtra("comment");
            PlaydateAnswer pa = getPlaydateAnswer(playdateItem, comment, PlaydateAnswer.AnswerType.Attending);

            VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
            vfh.putPlaydate(pa, pa.InviteeId, playdateItem.Id, new NetworkListener<JSONObject>() {
                @Override
                public void onError(final String error, final int errorCode) {
                    fetchData();
                }

                @Override
                public void acceptResponse(final JSONObject response) {

                    if (PlaydateFragment.this.playdateItem != null) {
                        getActivity().onBackPressed();
                    } else {
                        fetchData();
                    }
                }
            });
        } else {
            startSpinner();
            fetchData();
        }
    }

    private PlaydateAnswer getPlaydateAnswer(PlaydateInvitation playdateItem, String comment, PlaydateAnswer.AnswerType answerType) {
        // If no answer exists for this invitee, Id stays 0. With Answers holding InviteeId 7 at Id
        // 55 and relavantFor 7, the answer gets Id 55.
        int answerId = 0;
        PlaydateAnswer pa = new PlaydateAnswer();
        for (PlaydateAnswer playdateAnswer : playdateItem.Answers) {
            if (playdateAnswer.InviteeId == playdateItem.relavantFor) {
                answerId = playdateAnswer.Id;
                break;
            }
        }

        pa.InviteeId = playdateItem.relavantFor;
        pa.InviteeParentId = Profile.getInstance().id;
        pa.Answer = answerType;
        pa.Comment = comment;
        pa.Id = answerId;
        return pa;
    }


    private void fetchData() {
        VolleyFeedHandles vfh;
        if (playdateItem == null) {
            startSpinner();
            vfh = new VolleyFeedHandles(getActivity());
            // Cleared before any request goes out, so replies append to an empty list.
            adapter.clear();
            for (final Child child : Profile.getInstance().getChildList()) {
                vfh.getPlaydates(child.id, new NetworkListener<PlaydateInvitation[]>() {
                    @Override
                    public void onError(final String error, final int errorCode) {
                        // A failed request counts as an empty reply, so childCount still reaches
                        // zero and the spinner stops.
                        acceptResponse(new PlaydateInvitation[0]);
                    }

                    @Override
                    public void acceptResponse(final PlaydateInvitation[] response) {
                        for (PlaydateInvitation pi : response) {
                            // Tags each invitation with the child it was fetched for, which the
                            // swipe handlers and getPlaydateAnswer read as relavantFor.
                            pi.relavantFor = child.id;
                        }
                        adapter.addItems(response);
                        // With two children, the first reply leaves 1 and the second leaves 0,
                        // which triggers the redraw, the reset to 2 and the empty-view check.
                        --childCount;
                        if (childCount == 0) {
                            adapter.notifyDataSetChanged();
                            childCount = Profile.getInstance().getChildList().size();
                            // Stores in the app cache whether the fetched list has any item.
                            AppCacheUtils.getInstance(PlaydateFragment.this.getContext()).setIllnessAbsense(adapter.getItemCount() != 0);
                            if (adapter.getItemCount() == 0) {
                                history.setEmptyView(empty);
                            }
                            stopSpinner();
                        }
                    }
                });
            }
        } else {
            adapter.clear();
            PlaydateInvitation[] response = {playdateItem};
            for (PlaydateInvitation pi : response) {
                pi.relavantFor = playdateItem.relavantFor;
            }
            adapter.addItems(response);
            // This branch decrements the same counter, so with three children the redraw-and-reset
            // block runs only on every third call. The stopSpinner below runs every time.
            --childCount;
            if (childCount == 0) {
                adapter.notifyDataSetChanged();
                childCount = Profile.getInstance().getChildList().size();
                AppCacheUtils.getInstance(PlaydateFragment.this.getContext()).setIllnessAbsense(adapter.getItemCount() != 0);
                if (adapter.getItemCount() == 0) {
                    history.setEmptyView(empty);
                }
                stopSpinner();
            }
            stopSpinner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter is null until getRealView has run, and an id of 0 skips the upload.
        if (Profile.getInstance().id != 0 && adapter != null) {

            adapter.uploadAndEmptyDeleteQueue();
        }
    }
}
