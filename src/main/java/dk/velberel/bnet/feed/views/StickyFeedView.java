/*
 * Binds a sticky feed item to a row of main text, details, an optional second details line and an
 * image, each read from the item with the view's context. init stores the item so getFragment can
 * delegate to it, so getFragment must run after init.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.utils.ViewUtils;

public class StickyFeedView extends FeedView
{

    public final Context mContext;
    public final TextView text;
    public final TextView details;
    public final TextView detailsSecond;
    public final ImageView image;
    /**
     * Null until init runs; each bind replaces it.
     */
    public StickyFeedItem sfi;

    public StickyFeedView(View itemView, Context context)
    {
        super(itemView);
        this.mContext = context;
        text = itemView.findViewById(R.id.feed_row_sticky_text);
        details = itemView.findViewById(R.id.feed_row_sticky_details);
        detailsSecond = itemView.findViewById(R.id.feed_row_sticky_details_second);
        image = itemView.findViewById(R.id.feed_row_sticky_image);
    }

    public Fragment getFragment(Context context)
    {
        return sfi.getFragment(context);
    }

    @Override
    public void init(FeedItem feedItem)
    {
        this.sfi = (StickyFeedItem) feedItem;
        text.setText(this.sfi.getStickyString(mContext));
        details.setText(this.sfi.getDetails(mContext));
        // When a second details line exists it is shown, and the margins of the first details view
        // are set to zero.
        if(!ViewUtils.isNullOrEmpty(((StickyFeedItem) feedItem).getDetailsSecond(mContext)))
        {
            detailsSecond.setVisibility(View.VISIBLE);
            detailsSecond.setText(((StickyFeedItem) feedItem).getDetailsSecond(mContext));
            // The cast requires details to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) details.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            details.setLayoutParams(lp);
        }
        image.setImageResource(this.sfi.getImageResource(mContext));
    }

}
