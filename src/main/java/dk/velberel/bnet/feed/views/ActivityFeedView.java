/*
 * Binds an activity feed item to a row: the header gets the item and a time range, the collage
 * gets the item's media, and a sub view gets the whole item.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

import java.text.SimpleDateFormat;

public class ActivityFeedView extends FeedView {

    public final Context mContext;

    public final HeaderContentView hdv;
    public final CollageView cv;

    public final SubActivityView subView;


    public ActivityFeedView(View v, Context c) {
        super(v);

        mContext = c;

        hdv = v.findViewById(R.id.feed_row_activity_contentheader);
        cv = v.findViewById(R.id.feed_row_activity_collage);
        subView = v.findViewById(R.id.feed_row_activity_sub_view);
    }

    @Override
    public void init(FeedItem fi) {
        ActivityFeedItem afi = ((ActivityFeedItem) fi);
        // The start shows day, month name, year and time, and the end shows time only, joined by "
        // - ". Both patterns use the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM yyyy HH:mm");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        hdv.init(afi, true);
        hdv.setDate(sdf.format(afi.startTime) + " - " + sdfTime.format(afi.endTime));
        cv.initCollage(afi.mediaItems);
        subView.initData(afi);
    }
}
