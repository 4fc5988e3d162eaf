/*
 * Binds a diary entry to its row by passing the item to the header view and its media list to the
 * collage. No diary-specific data is read here.
 */
package dk.velberel.bnet.feed.views;

import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

public class DiaryFeedView extends FeedView {

    public final HeaderContentView hcv;
    public final CollageView cv;


    public DiaryFeedView(View view) {
        super(view);

        hcv = view.findViewById(R.id.feed_row_diary_contentheader);
        cv = view.findViewById(R.id.feed_row_diary_collage);
    }

    @Override
    public void init( FeedItem fi) {
        hcv.init(fi, true);
        cv.initCollage(fi.mediaItems);
    }
}
