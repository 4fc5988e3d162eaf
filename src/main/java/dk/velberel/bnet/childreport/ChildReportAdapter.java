/*
 * Shows a list of ChildReport entries in a RecyclerView and keeps the backing list sorted by
 * ChildReport's natural ordering after each addition. The list passed to the constructor is held
 * and changed directly, so the caller's list changes too. Each row is inflated from the
 * history_child_report layout into a ChildReportView and filled by its init method. A click on a
 * row goes to the optional OnItemClick listener with the holder and the position.
 */
package dk.velberel.bnet.childreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;

import java.util.Collections;
import java.util.List;

public class ChildReportAdapter extends RecyclerView.Adapter<ChildReportView> {
    /**
     * The creator shares this list, and every change made here is followed by
     * notifyDataSetChanged, so the whole list is redrawn.
     */
    public List<ChildReport> mDataset;
    public OnItemClick mListener;
    public final Context mContext;

    public interface OnItemClick {
        void itemClicked(ChildReportView holder, int position);
    }

    public ChildReportAdapter(List<ChildReport> dataset, Context context) {
        this.mDataset = dataset;
        mContext = context;
    }

    public void addItem(ChildReport newReport) {
        mDataset.add(newReport);
        // Sorting needs ChildReport to be Comparable, and a new item ends up at its sorted place
        // rather than at the end.
        Collections.sort(mDataset);
        this.notifyDataSetChanged();
    }

    public synchronized void addItems(ChildReport[] newReports) {
        Collections.addAll(mDataset, newReports);
        Collections.sort(mDataset);
        this.notifyDataSetChanged();
    }


    // Clears the data set
    public void clear() {
        mDataset.clear();
        this.notifyDataSetChanged();
    }

    public ChildReport getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void removeItemAtPosition(int position) {
        // Every later item moves down one index, and an index outside the list throws from the
        // List itself.
        mDataset.remove(position);
        this.notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClick listener) {
        this.mListener = listener;
    }

    public synchronized void addItems(List<ChildReport> newReports) {
        mDataset.addAll(newReports);
        Collections.sort(mDataset);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ChildReportView holder, final int position) {
        ChildReport item = getItem(position);
        holder.init(item);
        // The click listener is set again on each bind, so a reused row view gets a new listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before a listener is set are ignored.
                if (mListener != null)
                    mListener.itemClicked(holder, position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so any holder can be reused for any row.
        return 0;
    }

    @Override
    public ChildReportView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_child_report, parent, false);
        return new ChildReportView(itemView, mContext);
    }
}
