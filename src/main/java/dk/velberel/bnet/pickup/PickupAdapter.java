/*
 * Drives a RecyclerView list of pickup items (a pager row, header rows and day rows), picking each
 * row's layout and holder from the item's type ordinal. Index 0 is treated as the pager, and its
 * current page picks which child every day row shows. Swiping a day row inserts a clone of it in
 * front and resets the original, then queues the clone's position with DeleteWithUndo. Undo puts
 * the queued copies back in place of the days with the same date. Running the queue sends one
 * delete request per queued day.
 */
package dk.velberel.bnet.pickup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.pickup.PickupFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.models.IPickupItem;
import dk.velberel.bnet.pickup.models.PickupDay;
import dk.velberel.bnet.pickup.models.PickupPager;
import dk.velberel.bnet.postutils.IPostTouchHelperAdapter;
import dk.velberel.bnet.utils.DateTimeUtils;
import dk.velberel.bnet.utils.DeleteWithUndo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupAdapter extends RecyclerView.Adapter<PickupRowItem> implements IPostTouchHelperAdapter, DeleteWithUndo.IDeleteWithUndo {

    /**
     * The caller's list itself is kept, not a copy, so changes made here are visible to whoever
     * passed it in.
     */
    public List<IPickupItem> mDataset;
    /**
     * Handed to every pager row holder. The constructor replaces the empty initial list.
     */
    public List<Child>childrenWithAccess = new ArrayList<>();
    public final Context mContext;
    public final PickupFragment.OnItemClick mOnItemClick;
    public final DeleteWithUndo deleteWithUndo;

    public PickupAdapter(List<IPickupItem> dataSet, Context context, PickupFragment.OnItemClick onItemClick, RelativeLayout rootLayout, List<Child> children) {
        mDataset = dataSet;
        mContext = context;
        mOnItemClick = onItemClick;
        // DeleteWithUndo receives this adapter as its callback, so it calls back into addUndoItems
        // and executeDeleteQueue below.
        deleteWithUndo = new DeleteWithUndo(context, this, rootLayout);
        childrenWithAccess = children;
    }

    /**
     * Appends at the end without sorting, unlike the addItems overloads.
     */
    public void addItem(IPickupItem item) {
        mDataset.add(item);
        notifyDataSetChanged();
    }

    public synchronized void addItems(final IPickupItem[] itemList) {
        Collections.addAll(mDataset, itemList);
        // Re-sorts the whole list by IPickupItem's natural order, so new items land among the
        // existing ones and not only at the end.
        Collections.sort(mDataset);
        notifyDataSetChanged();
    }

    public synchronized void addItems(List<IPickupItem> itemList) {
        mDataset.addAll(itemList);
        Collections.sort(mDataset);
        notifyDataSetChanged();
    }

    /**
     * Only rebinds the row at position, so the item there must already hold its new state.
     */
    public void updateDayItem(PickupDay day, int position) {
        notifyItemChanged(position);
    }

    /**
     * Assumes position 0 holds the PickupPager, and fails with a ClassCastException if it doesn't.
     * The pager is changed in place at index 0, so it appears only once in the list.
     */
    public void updatePager(int position) {
        PickupPager pickupPager = (PickupPager) mDataset.get(0);
        pickupPager.pageChanged(position);
        pickupPager.isUpdating = true;
    }

    /**
     * Example: a day at 5 is cloned and the clone is inserted at 5, which moves the reset original
     * to 6. Position 5 is reported as inserted and 6 as changed, and 5 (the clone) is queued for
     * removal.
     */
    private void deleteItem(int position) {
        PickupDay day = (PickupDay) mDataset.get(position);
        PickupDay dayClone = PickupDay.clone(day);

        day.resetToNormal();
        mDataset.add(position, dayClone);
        notifyItemInserted(position);
        notifyItemChanged(position + 1);

        deleteWithUndo.addItemToRemoveList(position);
    }

    /**
     * Converts the ordinal back with values(), so the view type must come from getItemViewType. An
     * unmatched type yields 0.
     */
    private int getLayout(int viewType) {
        int layoutResource = 0;
        switch (IPickupItem.type.values()[viewType]) {
            case HEADER:
                layoutResource = R.layout.pickup_row_item_header_new;
                break;
            case DAY:
                layoutResource = R.layout.pickup_row_item_new;
                break;
            case PAGER:
                layoutResource = R.layout.pickup_row_pager;
                break;
            default:
        }
        return layoutResource;
    }

    /**
     * Returns null for any type other than the three handled.
     */
    private PickupRowItem getView(int viewType, View view) {
        switch (IPickupItem.type.values()[viewType]) {
            case HEADER:
                return new PickupHeaderItemViewNew(view, mContext);
            case DAY:
                return new PickupDayItemViewNew(view, mContext);
            case PAGER:
                return new PickupPagerItemView(view, mContext, childrenWithAccess);
        }
        return null;
    }

    public IPickupItem getItem(int position){
        return mDataset.get(position);
    }

    /**
     * Keeps only index 0, the pager. Throws IndexOutOfBoundsException on an empty list.
     */
    public void removeAllButFirstItem() {
        IPickupItem pagerItem = mDataset.get(0);
        mDataset.clear();
        mDataset.add(pagerItem);
        notifyDataSetChanged();
    }

    public void clear(){
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the enum ordinal, which getLayout and getView turn back into the enum.
        return mDataset.get(position).getType().ordinal();
    }


    @Override
    public void onItemDelete(int position) {
        deleteItem(position);
    }

    /**
     * Archiving is handled exactly like deleting.
     */
    @Override
    public void onItemArchive(int position) {
        deleteItem(position);
    }

    @Override
    public void itemsRemovedNotYetDeleted() {

    }

    /**
     * Runs the queued deletions now through DeleteWithUndo, without waiting for the undo period.
     */
    public void executeQueueNow() {
        deleteWithUndo.executeQueue();
    }

    @NonNull
    @Override
    public PickupRowItem onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(getLayout(viewType), parent, false);
        return getView(viewType, view);
    }

    @Override
    public void onBindViewHolder(PickupRowItem holder, final int position) {
        if (holder instanceof PickupDayItemViewNew) {
            PickupDayItemViewNew view = (PickupDayItemViewNew) holder;
            // Reads the holder's current adapter position at click time, so inserts or removals
            // without a rebind still report the right index.
            view.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        mOnItemClick.itemClicked(currentPosition);
                    }
                }
            });
            // Uses the pager's current page as an index into the profile's child list, so page 0
            // selects the first child.
            view.setCurrentChild(Profile.getInstance().getChildList().get(((PickupPager) getItem(0)).getCurrentPage()));
        }
        // Runs for every holder type, after any day-row setup above.
        holder.init(getItem(position));
    }

    @NonNull
    @Override
    public List<?> getDataset() {
        return mDataset;
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }

    @Override
    public void addUndoItems(@NonNull List<Object> itemObjectsToDelete) {
        // Keys are day items currently in the list; values are queued copies with the same date.
        Map<PickupDay, PickupDay> dayMap_normal_changed = new HashMap<>();
        for (PickupDay dayChanged : (List<PickupDay>) (List<?>) itemObjectsToDelete) {
            for (IPickupItem item : mDataset) {
                if (item instanceof PickupDay) {
                    PickupDay dayNormal = (PickupDay) item;
                    // Matches on year and day of year only, so 08:00 and 15:00 on the same date
                    // count as the same day.
                    if (dayNormal.getCalendar().get(Calendar.YEAR) == dayChanged.getCalendar().get(Calendar.YEAR)
                            && dayNormal.getCalendar().get(Calendar.DAY_OF_YEAR) == dayChanged.getCalendar().get(Calendar.DAY_OF_YEAR)) {
                        dayMap_normal_changed.put(dayNormal, dayChanged);
                    }
                }
            }
        }

        // Replacing in a second loop avoids changing mDataset while the first loop iterates it,
        // which would throw ConcurrentModificationException. Each replacement keeps the same
        // index, so other positions don't shift.
        for (Map.Entry<PickupDay, PickupDay> changedPickupDayEntry : dayMap_normal_changed.entrySet()) {
            int index = mDataset.indexOf(changedPickupDayEntry.getKey());
            mDataset.remove(index);
            mDataset.add(index, changedPickupDayEntry.getValue());
            notifyItemChanged(index);
        }
    }

    @Override
    public void executeDeleteQueue(@NonNull List<Object> itemObjectsToDelete) {
        if (itemObjectsToDelete == null) {
            return;
        }
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(mContext);
        synchronized (itemObjectsToDelete) {
            // The lock is held on the queued list while it is iterated.
            for (PickupDay uidstring : (List<PickupDay>) (List<?>) itemObjectsToDelete) {
                // Sends one request per queued day, using its id and user id. Replies arrive
                // later, and each one shows its own toast.
                feedHandles.deleteScheduleOverride(uidstring.getId(), uidstring.getUserId(), new NetworkListener<String>() {
                    @Override
                    public void acceptResponse(String response) {
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.attendance_pickup_deleted),
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                    @Override
                    public void onError(String errorMessage, int statusCode) {
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.general_error),
                                Toast.LENGTH_SHORT
                        ).show();
                        String logMessage = "Deleting override failed: /n Error: " + errorMessage + " /nStatus Code: " + statusCode;
                    }
                });
            }
        }
        // The queue is reset right after the requests are sent, before any reply has arrived.
        deleteWithUndo.resetItemsToDelete();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * position counts only DAY items, so it is the index among day rows, not the adapter position.
     * Example: with pager, header, day A and day B, day B gets 1. Returns null when no day
     * matches.
     */
    public PickupDay getDayByCalendarDate(Calendar schoolTime) {
        int position = 0;
        for (IPickupItem item : mDataset) {
            if (item.getType() == IPickupItem.type.DAY) {
                PickupDay dayItem = (PickupDay) item;
                if (DateTimeUtils.areDatesSameDay(dayItem.getCalendar(), schoolTime)) {
                    dayItem.setPosition(position);
                    return dayItem;
                }
                position++;
            }
        }
        return null;
    }

}
