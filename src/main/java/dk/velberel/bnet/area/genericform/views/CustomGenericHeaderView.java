/*
 * Shows one line of header text in a form, inflated from its own layout. The string and model
 * constructors set the text after inflating, and the model constructor also keeps the model in
 * containerModel. The other two constructors leave the text as the layout defines it, and
 * containerModel stays null.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericHeaderModel;

public class CustomGenericHeaderView extends RelativeLayout {

    public CustomGenericHeaderModel containerModel;
    public TextView tvHeaderText;

    public CustomGenericHeaderView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomGenericHeaderView(Context context, String headerText) {
        super(context);
        initViews();
        setHeaderText(headerText);
    }

    public CustomGenericHeaderView(Context context, CustomGenericHeaderModel container) {
        super(context);

        this.containerModel = container;

        initViews();
        // Takes the text from the model once at construction, so later changes to the model are
        // not shown.
        setHeaderText(container.getHeaderText());
    }

    private void setHeaderText(String headerText) {
        tvHeaderText.setText(headerText);
    }

    private void initViews() {
        // The text view lookup below depends on this layout having been attached to this view.
        inflate(getContext(), R.layout.form_header_view, this);

        tvHeaderText = (TextView) findViewById(R.id.textview_generic_form_show_header);
    }

}
