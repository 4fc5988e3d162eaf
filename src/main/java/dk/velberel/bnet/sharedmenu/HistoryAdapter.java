/*
 * Backs a RecyclerView of mixed history rows (illness, vacation, daily messages, playdates,
 * periods, filter, pager and text rows), picking a layout and view holder per row from the item's
 * type enum. The shared list mDataset is the single source for counts, binding and swipe
 * callbacks; sorting and refresh behaviour differ between the add methods. Swipe-dismissed rows
 * are handed to a DeleteWithUndo helper, which later either gives them back through addUndoItems
 * or passes them to executeDeleteQueue, where absences and daily messages are deleted over the
 * network. Clicks and archive/delete swipes are forwarded to optional listeners that may be null.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriodView;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodView;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.postutils.IPostTouchHelperAdapter;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.DeleteWithUndo;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryItemView> implements ItemTouchHelperAdapter, IPostTouchHelperAdapter, DeleteWithUndo.IDeleteWithUndo {

    public final DeleteWithUndo deleteWithUndo;
    public List<ListItem> mDataset;
    public final Context mContext;

    public OnItemClick mListener;

    /**
     * Adds one item and re-sorts the whole list by ListItem's natural ordering, without notifying
     * the RecyclerView.
     */
    public void addItem(ListItem item) {
        mDataset.add(item);
        Collections.sort(mDataset);
    }

    @Override
    public List<?> getDataset() {
        return mDataset;
    }

    public List<Child> childrenWithAccess;

    /**
     * The DeleteWithUndo helper is built last so it gets a fully set up adapter as its callback
     * target.
     */
    public HistoryAdapter(List<ListItem> items, Context context, RelativeLayout undoContainer,
                          List<Child> childrenWithAccess) {
        this.mDataset = items;
        this.mContext = context;
        this.childrenWithAccess = childrenWithAccess;
        deleteWithUndo = new DeleteWithUndo(mContext, this, undoContainer);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public ListItem getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal doubles as the view type, so getLayout and getView turn it back with
        // ListItem.type.values()[type]; both switches must list the same cases.
        return mDataset.get(position).getType().ordinal();
    }

    private int getLayout(int type) {
        switch (ListItem.type.values()[type]) {
            case ILLNESS:
                return R.layout.history_illness_item;
            case VACATION:
                return R.layout.history_vacation_item;
            case DAILYMESSAGE:
                return R.layout.history_dailymessage_item;
            case PLAYDATE:
                return R.layout.history_playdate_item;
            case HOLIDAYPERIOD:
                return R.layout.history_holiday_period_item;
            case RELAYLOG:
                return R.layout.history_relaylog_item;
            case CONTACT:
                return R.layout.history_contact;
            case QUESTIONAIRE:
                return R.layout.history_questionaire_item;
            case PAGER:
                return R.layout.pickup_row_pager;
            case TEXT:
                return R.layout.history_text_item_view;
            case FILTERFIELD:
                return R.layout.history_filter_view;
            // Vacation periods reuse the holiday period layout but get their own
            // VacationPeriodView holder.
            case VACATIONPERIOD:
                return R.layout.history_holiday_period_item;
            default:
                return 0;
        }
    }

    private HistoryItemView getView(int type, View view) {
        switch (ListItem.type.values()[type]) {
            case ILLNESS:
                return new IllnessItem(view, mContext);
            case VACATION:
                return new VacationItem(view, mContext);
            case DAILYMESSAGE:
                return new DailyMessageItem(view, mContext);
            case PLAYDATE:
                return new PlaydateView(view, mContext);
            case HOLIDAYPERIOD:
                return new HolidayPeriodView(view, mContext);
            case RELAYLOG:
                return new RelayLogItem(view, mContext);
            case CONTACT:
                return new ContactItem(view, mContext);
            case QUESTIONAIRE:
                return new QuestionaireItem(view, mContext);
            case PAGER:
                // Only the pager row needs the list of children with access; every other holder
                // gets just the view and context.
                return new PagerItemView(view, mContext, childrenWithAccess);
            case TEXT:
                return new TextItemView(view, mContext);
            case FILTERFIELD:
                return new FilterItem(view, mContext);
            case VACATIONPERIOD:
                return new VacationPeriodView(view, mContext);
            default:
                return null;
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Nothing is removed from mDataset here; the position is queued with the undo helper.
        deleteWithUndo.addItemToRemoveList(position);
    }

    @Override
    public void itemsRemovedNotYetDeleted() {
    }

    /**
     * Appends as-is: neither sorts nor notifies the RecyclerView.
     */
    public void addItems(Collection<ListItem> items2) {
        mDataset.addAll(items2);
    }

    @Override
    public void addUndoItems(List<Object> undoList) {
        // The List<?> detour allows the unchecked cast from List<Object>; every queued entry is
        // expected to be a ListItem.
        for (ListItem listItem : (List<ListItem>)(List<?>)undoList){
            mDataset.add(listItem);
        }
        // Restored items go back in ascending order of getFrom(): rows dated 3 and 1 March end
        // with 1 March first, and equal dates compare as 0, keeping their order because the sort
        // is stable.
        Collections.sort(mDataset, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem listItem, ListItem item) {
                 return listItem.getFrom().after(item.getFrom()) ?
                         1 :
                         listItem.getFrom().before(item.getFrom()) ?
                                        -1 :
                                        0;
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public void executeDeleteQueue(List<Object> deleteQueue) {
        // Only Vacation and Illness (both deleted as absences by id) and DailyMessage reach the
        // server; other item types in the queue are skipped.
        if (deleteQueue != null && deleteQueue.size() > 0) {
            VolleyFeedHandles storeFeedHandles = new VolleyFeedHandles(mContext);
            for (ListItem listItem : (List<ListItem>) (List<?>) deleteQueue) {
                if (listItem instanceof Vacation || listItem instanceof Illness) {
                    // The listener is empty, so success and errors alike are ignored.
                    storeFeedHandles.deleteAbsense(listItem.getId(), new NetworkListener<String>() {
                        @Override
                        public void acceptResponse(String result) {

                        }

                        @Override
                        public void onError(String error, int errorCode) {

                        }
                    });
                } else if (listItem instanceof DailyMessage){
                    storeFeedHandles.deleteDailyMessage((DailyMessage) listItem);
                }
            }
        }
        // Runs even for a null or empty queue, so the helper's pending list is always cleared.
        deleteWithUndo.resetItemsToDelete();
    }

    public void removeItemAtPosition(int position) {
        // Refreshes the whole list rather than just the removed position.
        this.mDataset.remove(position);
        notifyDataSetChanged();
    }

    public void resetItemAt(int position) {
        // Rebinding the row redraws it in place, undoing the visual effect of a swipe.
        notifyItemChanged(position);
    }

    @Override
    public void onItemArchive(int position) {
        // Forwards the item and its position; a swipe with no listener set does nothing.
        if(mSwipeListener != null) {
            mSwipeListener.onItemArchive(mDataset.get(position), position);
        }
    }

    @Override
    public void onItemDelete(int position) {
        if (mSwipeListener != null) {
            mSwipeListener.onItemDelete(mDataset.get(position), position);
        }
    }

    public interface OnItemClick {
        void itemClicked(HistoryItemView holder, int position);
    }

    /**
     * Synchronized, and a null or empty array is a no-op; otherwise adds and re-sorts by natural
     * ordering, without notifying.
     */
    public synchronized void addItems(ListItem[] items) {
        if (items != null && items.length > 0) {
            Collections.addAll(mDataset, items);
            Collections.sort(mDataset);
        }
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final HistoryItemView holder, final int position) {
        // The holder is filled first so the click handler always sees a bound view.
        holder.init(getItem(position));
        // Clicklistener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Passes the position captured when this row was bound.
                    mListener.itemClicked(holder, position);
                }
            }
        });
    }

    @Override
    public HistoryItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with the parent but attachToRoot false gives the view
        // RecyclerView.LayoutParams, which the cast on the next line depends on.
        View view = inflater.inflate(getLayout(viewType), parent, false);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Every row gets a 20 dp bottom margin, converted to pixels for the parent's display.
        lp.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(), 20));
        view.setLayoutParams(lp);
        return getView(viewType, view);
    }

    public void setOnItemClickedListener(OnItemClick listener) {
        mListener = listener;
    }

    public SwipeListener mSwipeListener;

    public void setSwipeListener(SwipeListener listener){
        this.mSwipeListener = listener;
    }

    public interface SwipeListener {
        void onItemArchive(ListItem item, int position);
        void onItemDelete(ListItem item, int position);
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        // Lets the touch-helper interfaces reach this adapter as a plain RecyclerView.Adapter.
        return this;
    }

    public void uploadAndEmptyDeleteQueue() {
        // Asks the undo helper to run its pending delete queue now instead of waiting.
        deleteWithUndo.executeQueue();
    }
}
