/*
 * Shows a media album row with a fixed title and the album's media in the collage.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

public class MediaAlbumFeedView extends FeedView {
    public final HeaderContentView hcv;
    public final CollageView cv;
    public final Context mContext;

    public MediaAlbumFeedView(View view, Context c) {
        super(view);

        hcv = view.findViewById(R.id.feed_row_mediaalbum_contentheader);
        cv = view.findViewById(R.id.feed_row_mediaalbum_collage);
        mContext = c;
    }

    @Override
    public void init( FeedItem fi) {
        // Overwrites the item's own title before the header reads it, so each album shows the same
        // localized heading. The change stays on the item object.
        fi.title = mContext.getString(R.string.media_album_feed_photo_and_video);

        hcv.init(fi, false);
        cv.initCollage(fi.mediaItems);
    }
}
