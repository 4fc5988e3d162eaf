/*
 * Feeds a list of survey answer options into a RecyclerView as checkbox rows. Each row is inflated
 * from one layout and wrapped in a SurveyMultipleOrSingleChoiceView, which receives the adapter's
 * single-or-multiple type so it can choose its checkbox look. Binding copies an item's name and
 * checked flag into the row. Taps go to an optional listener along with the holder and position,
 * and that listener decides what the tap changes.
 */
package dk.velberel.bnet.survey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveyCheckboxItem;

import java.util.List;

public class SurveyCheckboxAdapter extends RecyclerView.Adapter<SurveyMultipleOrSingleChoiceView> {

    public enum SurveyAdapterType {
        Single,
        Multiple
    }

    /**
     * Held by reference, so clear() empties the very list that was given to the constructor.
     */
    public List<SurveyCheckboxItem> mDataset;
    public SurveyOnItemClick mListener;
    public SurveyAdapterType mAdapterType;

    public SurveyCheckboxAdapter(List<SurveyCheckboxItem> dataset, SurveyAdapterType adapterType) {
        this.mDataset   = dataset;
        this.mAdapterType = adapterType;
    }

    public interface SurveyOnItemClick {
        void itemClicked(SurveyMultipleOrSingleChoiceView view, int position);
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    public SurveyCheckboxItem getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type; the checkbox look comes from mAdapterType, which is
        // fixed for each adapter.
        return 0;
    }

    public void setOnItemClickedListener(SurveyOnItemClick onItemClickedListener)
    {
        this.mListener = onItemClickedListener;
    }

    @Override
    public void onBindViewHolder(final SurveyMultipleOrSingleChoiceView holder, final int position) {
        SurveyCheckboxItem item = getItem(position);
        holder.init(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.itemClicked(holder, position);
                }
            }
        });
    }

    @Override
    public SurveyMultipleOrSingleChoiceView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_row_item, parent, false);
        return new SurveyMultipleOrSingleChoiceView(v, mAdapterType);
    }
}
