/*
 * Binds an overview feed item to a row made of a header, a container and a "show more" view. init
 * builds a title from the pluralized display name, passes it to the header through the item,
 * stamps the header with the current clock time, then fills the container with one OverviewRowView
 * for the last list element.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.shared.HeaderContentView;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OverviewFeedView extends FeedView
{
    public final Context mContext;
    public final TextView showMore;
    public final HeaderContentView hcv;
    public final LinearLayout container;

    public OverviewFeedView(View itemView, Context context)
    {
        super(itemView);
        mContext = context;
        hcv = itemView.findViewById(R.id.feed_row_overview_contentheader);
        container = itemView.findViewById(R.id.feed_row_overview_container);
        showMore = itemView.findViewById(R.id.feed_row_overview_show_more);
    }

    @Override
    public void init(FeedItem feedItem)
    {
        OverviewFeedItem ofi = (OverviewFeedItem) feedItem;
        String parentName = ofi.getDisplayName();
        // The device language code selects the pluralization rule applied to the display name.
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        String pluralName;
        // A null or empty name gives an empty plural, so the title format still receives its
        // argument.
        if (parentName != null && !parentName.isEmpty())
        {
            pluralName = StringUtil.getPlurilizedName(parentName, language);
        }
        else
        {
            pluralName = "";
        }

        String title = String.format(mContext.getResources().getString(R.string.feed_overview_title_day),
                pluralName);
        // The title is stored in the item before hcv.init, which receives the whole item.
        feedItem.setTitle(title);
        hcv.init(feedItem, true);
        // The "updated at" time is the moment of binding, not a value carried by the item.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String updateformat = mContext.getResources().getString(R.string.feed_overview_updated_at);
        String updatetext = String.format(updateformat, sdf.format(new Date()));
        hcv.setDate(updatetext);
        // Clearing first keeps repeated init calls from stacking rows.
        container.removeAllViews();

        // only the latest entry is shown; the rest is behind "show more"
        if (ofi.getItems() != null && ofi.getItems().size() > 0)
        {
            // With three items the index is 2, the final element of the list.
            int index = ofi.getItems().size() - 1;
            OverviewRowView orv = new OverviewRowView(mContext);
            orv.init(ofi.getItems().get(index), parentName);
            container.addView(orv);
        }
        // One item hides the view; two or more show it.
        showMore.setVisibility(ofi.getItems().size() > 1 ? View.VISIBLE : View.GONE);
    }
}
