/*
 * Holds the rolling schedule weeks for a RecyclerView, with drag reordering and swipe-to-delete
 * with undo. After a move or a removal, the weeks in mDataset are renumbered so that SortOrder
 * runs 1..n. The first dismiss in a delete batch saves every SortOrder into OldSortOrder, and
 * reIndexData restores that order when an undo finishes, but only without contract hours.
 * Confirmed deletions go to the server as one request per week for the current child. The changed
 * flag records that the order was edited, and the host reads and resets it.
 */
package dk.velberel.bnet.pickup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.pickup.PickupRollingFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.pickup.models.PickupRollingHelperAdapter;
import dk.velberel.bnet.pickup.models.ScheduleWeekItem;
import dk.velberel.bnet.utils.DeleteWithUndo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickupRollingAdapter extends RecyclerView.Adapter<ScheduleWeekItem> implements PickupRollingHelperAdapter, DeleteWithUndo.IDeleteWithUndo {
    public final List<ScheduleWeeks> mDataset;
    public final Context mContext;
    public final PickupRollingFragment.OnStartDragListener mDragStartListener;
    public VolleyFeedHandles volley;
    public final DeleteWithUndo deleteWithUndo;
    public PickupRollingFragment.OnItemClickedListener mListener;
    public Child mCurrentChild;
    public Schedule mSchedule;
    public boolean changed = false;

    public PickupRollingAdapter(Context c, Schedule schedule, PickupRollingFragment.OnStartDragListener dragListener, RelativeLayout parentLayout) {
        mDragStartListener = dragListener;
        mDataset = new ArrayList<>();
        mContext = c;
        mSchedule = schedule;
        deleteWithUndo = new DeleteWithUndo(mContext, this, parentLayout);
        // Without contract hours, rows can be dragged and their order can be edited, so undo must
        // restore the saved order. With contract hours no listener is set.
        if (!Config.hasContractHours) {
            //If we do not have contract hours we need to re-index the list upon undo
            DeleteWithUndo.UndoFinishListener undoFinishListener = new DeleteWithUndo.UndoFinishListener() {
                @Override
                public void finished() {
                    reIndexData();
                }
            };
            deleteWithUndo.setListener(undoFinishListener);
        }
    }

    /**
     * Numbers the weeks from 1 in list order, e.g. after a move [C, A, B] becomes SortOrder 1, 2,
     * 3.
     */
    private void editSortOrder() {
        int i = 1;
        for (ScheduleWeeks week : mDataset) {
            week.SortOrder = i;
            i = i + 1;
        }
    }

    //region Volley
    private VolleyFeedHandles getVolley() {
        if (volley == null) {
            volley = new VolleyFeedHandles(mContext);
        }
        return volley;
    }
    //endregion

    private void reIndexData() {
        //Make old index the current index
        for (ScheduleWeeks week : mDataset) {
            // Puts back the order saved at the first dismiss, undoing any renumbering done while
            // items were removed.
            week.SortOrder = week.OldSortOrder;
        }

        //Sort it and update
        Collections.sort(mDataset, new Comparator<ScheduleWeeks>() {
            // Sorts ascending by SortOrder. The subtraction is fine for the small positive values
            // that editSortOrder produces.
            @Override
            public int compare(ScheduleWeeks scheduleWeeks, ScheduleWeeks t1) {
                return scheduleWeeks.SortOrder - t1.SortOrder;
            }
        });
        // Rebinds every position instead of notifying moves, so rows show the restored order
        // without a move animation.
        for (int i = 0; i < mDataset.size(); i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Sorts with ScheduleWeeks' own natural ordering, then redraws the whole list.
     */
    public void addAll(ScheduleWeeks[] weeks) {
        Collections.addAll(mDataset, weeks);
        Collections.sort(mDataset);
        notifyDataSetChanged();
    }

    @Override
    public void addUndoItems(List<Object> items) {
        for (Object item : items) {
            mDataset.add((ScheduleWeeks) item);
        }
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public void executeDeleteQueue(List<Object> itemsToDelete) {
        // Locks the batch list while sending one delete per week. mCurrentChild must be set first,
        // because its id goes into every request.
        synchronized (itemsToDelete) {
            for (Object obj : itemsToDelete) {
                final ScheduleWeeks week = (ScheduleWeeks) obj;
                //Make network call here to delete item
                getVolley().deleteRollingWeek(mCurrentChild.id, week.Id, new NetworkListener<String>() {
                    @Override
                    public void onError(String responseBody, int statusCode) {
                        Toast.makeText(mContext, mContext.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        String errorMessage = "Deleting override failed " + " Error: " + responseBody + "  Status Code: " + statusCode;
                    }

                    @Override
                    public void acceptResponse(String response) {
                        // Runs once per successful week, so a batch of several deletions shows
                        // several toasts.
                        Toast.makeText(mContext, mContext.getString(R.string.attendance_pickup_deleted), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Clears the batch as soon as the requests are sent, without waiting for the
            // responses, which arrive later through the listeners.
            deleteWithUndo.resetItemsToDelete();
        }

    }

    public ScheduleWeeks get(int luc) {
        return mDataset.get(luc);
    }

    /**
     * Returns the adapter's live list, so changes made by the caller act on the dataset directly.
     */
    public List<ScheduleWeeks> getAll() {
        return mDataset;
    }

    @Override
    public List<?> getDataset() {
        return mDataset;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public boolean hasChanged() {
        return changed;

    }

    @Override
    public void itemsRemovedNotYetDeleted() {
        // Renumbers the remaining weeks by position, e.g. removing the middle week of three leaves
        // SortOrder 1 and 2.
        for (int i = 0; i < mDataset.size(); i++) {
            mDataset.get(i).SortOrder = i + 1;
            notifyItemChanged(i);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The order is saved only when no deletion is pending. A second swipe in the same undo
        // window therefore keeps the order from before the first swipe.
        if (!deleteWithUndo.isDeleting()) {
            //Reindex the old list
            for (ScheduleWeeks week : mDataset) {
                week.OldSortOrder = week.SortOrder;
            }
        }
        //Remove item (this updates the list)
        deleteWithUndo.addItemToRemoveList(position);

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Shifts the item one step at a time with neighbour swaps, e.g. moving index 0 to 2 turns
        // [A, B, C] into [B, C, A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataset, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataset, i, i - 1);
            }
        }
        editSortOrder();
        // notifyItemMoved animates the move, and the two change calls rebind the rows at both ends
        // so that they show their new position and SortOrder.
        notifyItemMoved(fromPosition, toPosition);
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);

        // Stays true until the host calls setChanged(false).
        changed = true;
        return true;
    }

    public void setChanged(boolean b) {
        changed = b;

    }

    public void setCurrentChild(Child chi) {
        mCurrentChild = chi;
    }

    public void setItemClickedListener(PickupRollingFragment.OnItemClickedListener listener) {
        mListener = listener;
    }

    public void setSchedule(Schedule schedule) {
        mSchedule = schedule;
    }

    @Override
    public void onBindViewHolder(final ScheduleWeekItem holder, final int position) {
        // Customize the contents of the holder

        holder.init(mDataset.get(position), mSchedule, mDataset.size(), mDragStartListener, position);
        //Set the listener to drag and drop
        if (!Config.hasContractHours) {
            // Pressing the drag handle starts a drag at once. The listener returns false, so the
            // touch is not consumed.
            holder.drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = MotionEventCompat.getActionMasked(event);
                    if (action == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                        return false;
                    }
                    return false;
                }
            });
        }
        //Set the listener to click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was last bound, together with its
                // holder.
                if (mListener != null) {
                    mListener.itemClicked(position, holder);
                }
            }
        });

    }

    @Override
    public ScheduleWeekItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new WeekScheduleItem
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rolling_week_item, parent, false);
        // Inflates with the parent for layout parameters but leaves it unattached, as RecyclerView
        // adds the view itself.
        return new ScheduleWeekItem(view, mContext);
    }


    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        // Lets the touch helper reach this adapter through the helper interface.
        return this;
    }
}
