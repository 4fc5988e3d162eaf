/*
 * A row with a title and a checkbox: both constructors inflate the layout and find the two views,
 * init sets the title and setChecked sets the checkbox.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomIsItemTickedView extends RelativeLayout {

    public TextView titleTextView;
    public CheckBox checkBoxView;

    public CustomIsItemTickedView(Context context) {
        super(context);
        inflate(context, R.layout.custom_is_item_ticked_layout, this);
        initViews();
    }

    public CustomIsItemTickedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_is_item_ticked_layout, this);
        initViews();
    }

    public void init(String title) {
        this.titleTextView.setText(title);
    }

    /**
     * Public, but both constructors already call it, so calling it again only repeats the lookups.
     */
    public void initViews() {
        titleTextView = (TextView) findViewById(R.id.textview_item_title);
        checkBoxView = (CheckBox) findViewById(R.id.checkbox_custom_view);
    }

    public void setChecked(boolean checked) {
        checkBoxView.setChecked(checked);
    }
}
