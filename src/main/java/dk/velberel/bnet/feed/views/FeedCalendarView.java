/*
 * Custom layout that inflates the calendar popup into itself from either constructor. It can load
 * a profile picture into that popup.
 */
package dk.velberel.bnet.feed.views;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

public class FeedCalendarView extends RelativeLayout {
    public FeedCalendarView(Context context) {
        super(context);
        inflate(context, R.layout.feed_calendar_popup, this);
    }

    /**
     * Looks the image view up again on each call. A null URL leaves whatever image the view
     * already shows.
     */
    public void init(String imageUrl) {
        RoundedNetworkImageView nb = findViewById(R.id.calendar_profile_picture);

        if (imageUrl != null) {
            DebugLogger.loadImage(nb, imageUrl);
        }
    }

    public FeedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.feed_calendar_popup, this);
    }
}
