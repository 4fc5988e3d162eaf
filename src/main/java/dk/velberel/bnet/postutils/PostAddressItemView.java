/*
 * Displays one address-book suggestion as a row with an email line and a name line. Both
 * constructors inflate the row layout into this view. init then fills the two text views from a
 * PostAddress, and the adapter calls it again whenever a row is reused.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.PostAddress;

public class PostAddressItemView extends RelativeLayout {

    public TextView email;
    public final Context mContext;
    public TextView name;

    public PostAddressItemView(Context context) {
        super(context);
        this.mContext = context;
        // The layout is inflated with this view as root, so its children become children of this
        // RelativeLayout.
        inflate(mContext, R.layout.post_address_book_item_view, this);
    }

    public PostAddressItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        inflate(mContext, R.layout.post_address_book_item_view, this);
    }

    public void init(PostAddress item) {
        // The views are looked up again on each call, so init works on a freshly built row and on
        // a reused one.
        email = findViewById(R.id.post_address_book_item_view_email);
        name = findViewById(R.id.post_address_book_item_view_name);
        email.setText(item.Email);
        name.setText(item.EmailName);
    }
}
