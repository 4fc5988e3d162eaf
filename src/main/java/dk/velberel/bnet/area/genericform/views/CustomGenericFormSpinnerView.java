/*
 * Backs a form field that picks one entry from an ordered key-to-label map held in a
 * CustomGenericFormSpinnerModel. The Spinner stays invisible, and a placeholder text view shows
 * the chosen label instead. The model constructor stores the model first so initViews can fill the
 * placeholder. It then copies the map into parallel key and value lists on the model, loads the
 * labels, selects the model's preset entry and applies the read-only state. Tapping the row opens
 * the list, and onItemSelected writes the chosen key and label back into the model. Selection
 * callbacks before any tap or preset selection leave the model untouched.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericFormSpinnerModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomGenericFormSpinnerView extends RelativeLayout implements AdapterView.OnItemSelectedListener {

    /**
     * Set true by a row tap or a preset selection and never set back to false in this class; once
     * true, every later selection callback rewrites the model's entry.
     */
    public boolean isUserSelection = false;

    public CustomGenericFormSpinnerModel<?> containerModel;

    public TextView mTvHeader;
    public TextView mTvPlaceholder;
    public Spinner mSpinner;

    public Spinner getSpinner() {
        return mSpinner;
    }

    public CustomGenericFormSpinnerView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericFormSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomGenericFormSpinnerView(Context context, final String header) {
        super(context);
        initViews();
        setHeaderText(header);
    }

    public CustomGenericFormSpinnerView(Context context, CustomGenericFormSpinnerModel entryContainer) {
        super(context);

        this.containerModel = entryContainer;

        initViews();

        setHeaderText(entryContainer.getHeaderText());
        setMapItems(entryContainer.getKeyValueMap());
        setCurrentSelectedItem(entryContainer.getSelectedEntry());

        setSpinnerEnabledStatus(entryContainer.isReadOnly());
    }

    private void initViews() {
        inflate(getContext(), R.layout.form_spinner_view, this);

        mTvHeader = (TextView) findViewById(R.id.textview_header_form_spinner_view);
        mSpinner = (Spinner) findViewById(R.id.spinner_form);
        mSpinner.setOnItemSelectedListener(this);
        // The spinner is hidden, and the row's click handler opens it with performClick, so the
        // placeholder text view stands in for the closed spinner.
        mSpinner.setVisibility(INVISIBLE);
        mTvPlaceholder = (TextView) findViewById(R.id.textview_picker_placeholder);
        // Only the model constructor sets the model before the views are built
        if (containerModel != null) {
            mTvPlaceholder.setText(containerModel.getPlaceholderValue());
        }

        // Does nothing while the spinner is disabled, which setSpinnerEnabledStatus does for
        // read-only models, so a read-only field cannot be changed by tapping.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSpinner.isEnabled()) {
                    return;
                }
                isUserSelection = true;
                mSpinner.performClick();
            }
        });
    }

    /**
     * Finds the index of the pair's key; with duplicate keys the last match wins, and an unknown
     * key or a null pair (a field without a default) leaves the selection untouched.
     */
    private void setCurrentSelectedItem(Pair<String, String> pair) {
        int selection = -1;

        // Reads the key list that setMapItems stored on the model; the constructor calls
        // setMapItems first, so the list is filled by now.
        for (int i = 0; i < containerModel.getKeyList().size(); i++){
            if (pair != null && containerModel.getKeyList().get(i).equals(pair.first)){
                selection = i;
            }
        }

        if (selection != -1){
            // Marks the change as a user selection, so the resulting onItemSelected call stores
            // the preset in the model and shows its label in the placeholder.
            isUserSelection = true;
            mSpinner.setSelection(selection);
        }
    }

    private void setHeaderText(final String text) {
        mTvHeader.setText(text);
    }

    /**
     * Replacing the listener detaches this view's own onItemSelected, after which selections no
     * longer update the model or the placeholder.
     */
    public void setItemSelectedListener(final AdapterView.OnItemSelectedListener itemSelectedListener) {
        mSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Both lists keep the map's insertion order, so spinner position i matches keys.get(i); e.g.
     * {"a"→"Apple", "b"→"Banana"} gives keys [a, b] and values [Apple, Banana], and position 1
     * selects key "b".
     */
    private void setMapItems(LinkedHashMap<String, String> items){
        ArrayList<String> values = new ArrayList<>(items.values());
        ArrayList<String> keys = new ArrayList<>(items.keySet());

        containerModel.setKeyList(keys);
        containerModel.setValueList(values);

        setSpinnerValues(values);
    }

    private void setSpinnerEnabledStatus(boolean readOnly) {
        // Read-only true makes the spinner both disabled and non-clickable, and false enables
        // both.
        mSpinner.setEnabled(!readOnly);
        mSpinner.setClickable(!readOnly);
    }

    public void setSpinnerValues(List<String> values) {
        final ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<>(
                        getContext(),
                        R.layout.single_line_form_spinner_item,
                        values);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerArrayAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isUserSelection){
            // The position indexes the key list built in setMapItems, and the label is then looked
            // up in the map by that key.
            String key = containerModel.getKeyList().get(position);
            String value = containerModel.getKeyValueMap().get(key);

            containerModel.setSelectedEntry(new Pair<>(key, value));

            // Switches the placeholder to the selected-text colour and replaces its hint with the
            // chosen label.
            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
            mTvPlaceholder.setText(value);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // EMPTY INTENTIONALLY
    }
}
