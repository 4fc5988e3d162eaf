/*
 * Backs a RecyclerView of mail messages and turns swipe actions into server calls through a
 * VolleyFeedHandles that is created on first use. An archive swipe removes the row at once, then
 * calls putMailUndo in RESTORE mode or putMailMove with folder 4 in any other mode. A delete swipe
 * only hands the position to DeleteWithUndo. Through the IDeleteWithUndo callbacks, addUndoItems
 * brings messages back and executeDeleteQueue sends the queued ones to the server. The SlideType
 * given at construction chooses both the server calls and the swipe background of each row.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.badges.BadgeHelper;
import dk.velberel.bnet.fragments.mail.PostMessageDetailsFragment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.DeleteWithUndo;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class PostBoxAdapter extends RecyclerView.Adapter<PostMessageView> implements IPostTouchHelperAdapter, DeleteWithUndo.IDeleteWithUndo {

    /**
     * getDataset returns this list as it is, so changes made through that reference show up here.
     */
    public ArrayList<PostMessage> mDataset = new ArrayList<>();
    public final Context mContext;
    public final DeleteWithUndo deleteWithUndo;
    public VolleyFeedHandles vfh;
    public final OnDetailsSwitch mOnDetailsSwitch;
    public final SlideType mSlideType;

    public PostBoxAdapter(Context context, SlideType slideType, OnDetailsSwitch onDetailsSwitch, RelativeLayout relativeLayout) {
        mContext = context;
        mSlideType = slideType;
        mOnDetailsSwitch = onDetailsSwitch;
        // DeleteWithUndo receives this adapter as its callback together with the given layout.
        deleteWithUndo = new DeleteWithUndo(mContext, this, relativeLayout);
    }

    private PostMessage getItem(int pos) {
        return mDataset.get(pos);
    }

    /**
     * Creates the network helper on first use and reuses it after that.
     */
    private VolleyFeedHandles getVolley() {
        if (vfh == null) {
            vfh = new VolleyFeedHandles(mContext);
        }
        return vfh;
    }

    public void add(PostMessage item) {
        mDataset.add(item);
        notifyDataSetChanged();
    }

    public void addAll(PostMessage[] all) {
        Collections.addAll(mDataset, all);
        notifyDataSetChanged();
    }

    @Override
    public void addUndoItems(List<Object> l) {
        // This is an unchecked cast: if any object in the list is not a PostMessage, the loop
        // throws ClassCastException.
        List<PostMessage> insertQueue = (List<PostMessage>) (List<?>) l;
        for (PostMessage item : insertQueue) {
            mDataset.add(item);
        }

        // newest first
        Collections.sort(mDataset, new Comparator<PostMessage>() {
            // A later TimeStamp sorts first, because object1 after object2 returns -1. Re-inserted
            // messages therefore fall back into date order instead of staying at the end.
            public int compare(final PostMessage object1, final PostMessage object2) {
                final String strObject1 = object1.TimeStamp.toString() + " -- " + object2.TimeStamp.toString();
                if (object1.TimeStamp.after(object2.TimeStamp)) {
                    return -1;
                } else if (object1.TimeStamp.before(object2.TimeStamp)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // The whole list is refreshed because the sort can move any row.
        notifyDataSetChanged();
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public void executeDeleteQueue(List<Object> items) {
        // A null or empty queue sends nothing, but the pending list is still reset below.
        if (items != null && items.size() > 0) {
            List<PostMessage> messageList = (List<PostMessage>) (List<?>) items;
            for (PostMessage postMessage : messageList) {
                // Outside RESTORE mode each queued message is moved to folder 3. In RESTORE mode
                // it is deleted outright. Neither listener acts on responses or errors.
                if (mSlideType != SlideType.RESTORE) {
                    getVolley().putMailMove(postMessage.MailId, 3, new NetworkListener<JSONObject>() {
                        @Override
                        public void acceptResponse(JSONObject response) {

                        }

                        @Override
                        public void onError(String ErrorText, int statusCode) {

                        }
                    });
                } else {
                    getVolley().deleteMail(postMessage.MailId, new NetworkListener<String>() {
                        @Override
                        public void acceptResponse(String response) {
                            // do nothing
                        }

                        @Override
                        public void onError(String ErrorText, int statusCode) {
                        }
                    });
                }


            }
        }
        // This runs after every call, including one with nothing to send.
        deleteWithUndo.resetItemsToDelete();
    }

    @Override
    public List<?> getDataset() {
        return mDataset;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void itemsRemovedNotYetDeleted() {
    }

    @Override
    public void onItemArchive(int position) {
        // The message is read before removal because its MailId is needed for the server call. The
        // row vanishes at once, whatever the call's outcome.
        final PostMessage message = mDataset.get(position);
        mDataset.remove(position);
        notifyItemRemoved(position);

        if (mSlideType == SlideType.RESTORE) {
            getVolley().putMailUndo(message.MailId, new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject response) {
                    // do nothing
                }

                @Override
                public void onError(String ErrorText, int statusCode) {
                }
            });
        } else {
            getVolley().putMailMove(message.MailId, 4, new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject response) {
                    // do nothing
                }

                @Override
                public void onError(String ErrorText, int statusCode) {
                }
            });
        }
    }

    @Override
    public void onItemDelete(int position) {
        // Only queues the position with DeleteWithUndo. What happens to the row until
        // executeDeleteQueue runs is left to that class.
        deleteWithUndo.addItemToRemoveList(position);
    }

    /**
     * Unlike add, addAll and clear, this sends no change notification.
     */
    public void remove(PostMessage item) {
        mDataset.remove(item);
    }


    public void uploadAndEmptyDeleteQueue() {
        // Asks DeleteWithUndo to run its pending queue.
        deleteWithUndo.executeQueue();
    }

    @Override
    public void onBindViewHolder(PostMessageView holder, final int position) {
        holder.init(getItem(position), mContext);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // switch views
                Fragment fragment = PostMessageDetailsFragment.newInstance();
                Bundle b = new Bundle();
                // Reads the holder's current adapter position instead of the bound position,
                // because removals may have shifted the rows since binding.
                PostMessage item = getItem(holder.getAdapterPosition());
                // Opening an unread message lowers the inbox badge and redraws the badges. The
                // cast requires mContext to be a BNetActivity.
                if (Profile.getInstance().getBadgeCounts() != null && !item.MailOpened) {
                    BadgeHelper.removeBadgeCountFromInbox();
                    ((BNetActivity) mContext).setupBadges();
                }
                // The details fragment receives the message as a Serializable under the key
                // "item".
                b.putSerializable("item", item);
                fragment.setArguments(b);
                mOnDetailsSwitch.switchToDetails(fragment);
            }
        });
    }

    @Override
    public PostMessageView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
        v.setLayoutParams(layoutParams);

        // In RESTORE mode the swipe background gets the redo icon and restore colour. Every other
        // mode gets the archive icon and colour.
        return new PostMessageView(v, mSlideType == SlideType.RESTORE ? R.drawable.redoswipe : R.drawable.archiveswipe, mSlideType == SlideType.RESTORE ? R.color.restore_background : R.color.archive_background);
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }


}
