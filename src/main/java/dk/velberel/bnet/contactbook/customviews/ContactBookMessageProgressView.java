/*
 * Shows a message's send status as either a spinner or a sent icon. sendingMessage and messageSent
 * switch between the two, each hiding one view before showing the other, so exactly one of them is
 * visible after either call.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;

public class ContactBookMessageProgressView extends RelativeLayout {

    public ProgressBar mProgressBar;
    public ImageView mMessageSent;

    public ContactBookMessageProgressView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_contactbook_message_sending_status, this);
        // Views are looked up right after inflation, so both public methods can be called as soon
        // as the view is constructed.
        initViews();
    }

    private void initViews () {
        mProgressBar = findViewById(R.id.contactbook_message_sending);
        mMessageSent = findViewById(R.id.contactbook_message_sent_succesfully);
    }

    public void messageSent () {
        mProgressBar.setVisibility(GONE);
        mMessageSent.setVisibility(VISIBLE);
    }

    public void sendingMessage() {
        mMessageSent.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }
}
