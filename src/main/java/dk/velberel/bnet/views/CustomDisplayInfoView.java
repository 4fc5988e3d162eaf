/*
 * A two-line info row: both constructors inflate the layout and look up the title and info text
 * views, and init writes the two strings into them. Because the lookup happens in the
 * constructors, init can be called right after construction.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomDisplayInfoView extends RelativeLayout {

    public TextView titleTextView, infoTextView;

    public CustomDisplayInfoView(Context context) {
        super(context);
        inflate(context, R.layout.custom_display_info_layout, this);
        initViews();
    }

    public CustomDisplayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_display_info_layout, this);
        initViews();
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.textview_item_title);
        infoTextView = (TextView) findViewById(R.id.textview_item_info);
    }

    public void init(String title, String info) {
        this.titleTextView.setText(title);
        this.infoTextView.setText(info);
    }
}
