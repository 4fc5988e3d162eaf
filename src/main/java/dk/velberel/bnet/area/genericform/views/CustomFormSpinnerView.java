/*
 * Builds a form row with a header label above a drop-down list. It inflates a shared layout into
 * itself and keeps the two child views in public fields. Every constructor inflates first, because
 * the header and spinner fields stay null until initViews runs. The richer constructors then set
 * the header, the spinner's entries and a selection listener, in that order. Each call to
 * setSpinnerValues builds a new ArrayAdapter, so it replaces the entries instead of adding to
 * them.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.util.List;

public class CustomFormSpinnerView extends RelativeLayout {

    public TextView mTvHeader;
    public Spinner mSpinner;

    public CustomFormSpinnerView(Context context) {
        super(context);
        initViews();
    }

    public CustomFormSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomFormSpinnerView(Context context, final String header) {
        super(context);
        initViews();
        setHeaderText(header);
    }

    public CustomFormSpinnerView(Context context, final String header, final List<String> spinnerValues) {
        super(context);
        initViews();

        setHeaderText(header);
        setSpinnerValues(spinnerValues);
    }

    public CustomFormSpinnerView(final Context context, final String header, final List<String> spinnerValues, final AdapterView.OnItemSelectedListener itemSelectedListener) {
        super(context);
        initViews();

        setHeaderText(header);
        setSpinnerValues(spinnerValues);
        setItemSelectedListener(itemSelectedListener);
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    /**
     * Inflates with this view as the root, so the layout's children are attached here; the
     * findViewById lookups below only find them after that.
     */
    private void initViews() {
        inflate(getContext(), R.layout.form_spinner_view, this);
        mTvHeader = (TextView) findViewById(R.id.textview_header_form_spinner_view);
        mSpinner = (Spinner) findViewById(R.id.spinner_form);
    }

    private void setHeaderText(final String text) {
        mTvHeader.setText(text);
    }

    /**
     * A Spinner holds a single item-selected listener, so this replaces any listener set earlier.
     */
    public void setItemSelectedListener(final AdapterView.OnItemSelectedListener itemSelectedListener) {
        mSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public void setSpinnerValues(List<String> values) {
        // The closed spinner draws each string with the app's single-line item layout, and the
        // open list uses the platform's drop-down row; the list itself is handed to the adapter.
        final ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<>(
                        getContext(),
                        R.layout.single_line_form_spinner_item,
                        values);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerArrayAdapter);
    }
}
