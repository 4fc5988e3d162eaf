package dk.velberel.bnet.badges;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dk.velberel.bnet.R;

/**
 * This Class shows the Badge Counter for the messages to the user
 */
public class CustomBadgeView extends LinearLayout {
    public TextView mBadgeTextView;

    //Constructor for the CustomBadgeView
    public CustomBadgeView(final Context context) {
        super(context);

        // Both constructors inflate the badge layout into this view and then look up the text
        // view, so a view built by either can take setText.
        inflate(context, R.layout.badge_layout, this);
        initViews();
    }

    //This method initiates all views
    private void initViews() {
        mBadgeTextView = findViewById(R.id.messages_badge);
    }

    //Setting the count of the Badge
    public void setText(final String text) {
        // Shows the given text as it is; the caller formats the count before passing it in.
        mBadgeTextView.setText(text);
    }

    //Constructor for the CustomBadgeView with attributes
    public CustomBadgeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.badge_layout, this);
        initViews();

    }

}
