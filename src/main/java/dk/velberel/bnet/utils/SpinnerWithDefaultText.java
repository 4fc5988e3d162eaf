/*
 * Each non-null adapter given to the spinner is wrapped in DefaultTextAdapter. While selectionMade
 * is false, the wrapper draws the prompt in the closed spinner; once it is true, it draws the
 * wrapped adapter's view. setSelection sets the flag and, the first time, fires the wrapper's
 * observers so the spinner redraws; setAdapter clears the flag again.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Spinner that shows its prompt as the text of the closed spinner until an entry is selected, by
 * the user or by setSelection; until then getSelectedItem returns null. setLayout names the
 * layout (a TextView) of that text.
 */
public class SpinnerWithDefaultText extends Spinner {

    /**
     * Must name a layout whose root is a TextView, or the cast in getView fails.
     */
    public int layout = android.R.layout.simple_spinner_item;
    public boolean selectionMade;
    public DefaultTextAdapter defaultTextAdapter;

    public SpinnerWithDefaultText(Context context) {
        super(context);
    }

    public SpinnerWithDefaultText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A new adapter starts again without a selection, so the prompt shows until setSelection
        // is called; a null adapter clears the wrapper too.
        selectionMade = false;
        defaultTextAdapter = adapter == null ? null : new DefaultTextAdapter(adapter);
        super.setAdapter(defaultTextAdapter);
    }

    @Override
    public void setSelection(int position) {
        // The flag is set before the spinner moves, so getSelectedItem and getView treat this
        // position as chosen.
        markSelected();
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        markSelected();
        super.setSelection(position, animate);
    }

    /**
     * The first selection redraws the closed spinner, which until then showed the prompt.
     */
    private void markSelected() {
        boolean first = !selectionMade;
        selectionMade = true;
        // Later selections skip this, as the closed view already comes from the wrapped adapter.
        // The notify reaches the spinner through the observer it registered in
        // registerDataSetObserver.
        if (first && defaultTextAdapter != null) defaultTextAdapter.observers.notifyChanged();
    }

    @Override
    public Object getSelectedItem() {
        return selectionMade ? super.getSelectedItem() : null;
    }

    public class DefaultTextAdapter implements SpinnerAdapter {
        public final SpinnerAdapter adapter;
        public final DataSetObservable observers = new DataSetObservable();

        DefaultTextAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not passed on, as it may be the inflated prompt view, which the
            // wrapped adapter's own layout would not expect.
            if (selectionMade) return adapter.getView(position, null, parent);
            TextView text = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            text.setText(getPrompt());
            return text;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observers.registerObserver(observer);
            // Registering on both delivers to the spinner both changes in the wrapped data and the
            // first-selection notice from markSelected.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.unregisterObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // The single declared view type hides the wrapped adapter's types; getView never
            // reuses convertView anyway.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
