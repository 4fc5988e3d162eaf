/*
 * Binds a news item to its row: the header view gets the item and the collage gets its media list,
 * the same pattern the diary row uses.
 */
package dk.velberel.bnet.feed.views;

import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

public class NewsFeedView extends FeedView {

    public final HeaderContentView hcv;
    public final CollageView cv;

    public NewsFeedView(View view) {
        super(view);

        hcv = view.findViewById(R.id.feed_row_news_contentheader);
        cv = view.findViewById(R.id.feed_row_news_collage);

    }

    @Override
    public void init( FeedItem fi) {
        hcv.init(fi, true);
        cv.initCollage(fi.mediaItems);
    }
}
