/*
 * Holds the title and checkbox of one answer row. The checkbox drawable is chosen once from the
 * adapter type when the holder is built, and init() refreshes the text and checked state on each
 * bind.
 */
package dk.velberel.bnet.survey;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveyCheckboxItem;

public class SurveyMultipleOrSingleChoiceView extends RecyclerView.ViewHolder {
    public final TextView title;
    public final CheckBox checkBox;

    public SurveyMultipleOrSingleChoiceView(View itemView, SurveyCheckboxAdapter.SurveyAdapterType adapterType) {
        super(itemView);
        this.title      = (TextView) itemView.findViewById(R.id.row_title);
        this.checkBox   = (CheckBox) itemView.findViewById(R.id.row_checkbox);
        // A null type matches neither branch and leaves the layout's own checkbox drawable in
        // place.
        if(adapterType == SurveyCheckboxAdapter.SurveyAdapterType.Multiple) {
            this.checkBox.setButtonDrawable(R.drawable.multiple_choice_checkbox);
        } else if(adapterType == SurveyCheckboxAdapter.SurveyAdapterType.Single) {
            this.checkBox.setButtonDrawable(R.drawable.single_choice_checkbox);
        }
    }

    public void init(SurveyCheckboxItem item) {
        this.title.setText(item.name);
        // Set on every bind so a recycled row never keeps the previous item's tick.
        this.checkBox.setChecked(item.checked);
    }

}
