/*
 * Shows a list of SurveySummery entries in a RecyclerView, one survey_summery_row_item row per
 * entry. Each entry is handed to SurveySummeryView.init(), which decides which of its four text
 * lines appear.
 */
package dk.velberel.bnet.survey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveySummery;

import java.util.List;

public class SurveySummeryAdapter extends RecyclerView.Adapter<SurveySummeryView> {
    /**
     * Kept as the caller's own list, so the caller's changes to it show up after the next notify
     * call.
     */
    public List<SurveySummery> mDataset;

    public SurveySummeryAdapter(List<SurveySummery> dataset) {
        this.mDataset   = dataset;
    }

    /**
     * Empties the list passed to the constructor itself, then redraws the whole list.
     */
    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    public SurveySummery getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder(final SurveySummeryView holder, final int position) {
        SurveySummery item = getItem(position);
        holder.init(item);
    }

    @Override
    public SurveySummeryView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_summery_row_item, parent, false);
        return new SurveySummeryView(v);
    }
}
