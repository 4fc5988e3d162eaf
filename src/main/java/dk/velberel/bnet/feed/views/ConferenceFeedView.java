/*
 * Fills a conference feed row with the item's header and collage, a participate button while the
 * conference is still open, and one text line per timeslot the user has booked. The button starts
 * ConferenceActivity for a result, so the hosting activity gets the outcome under
 * BNetActivity.CONFERENCE_RESULT.
 */
package dk.velberel.bnet.feed.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Converter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConferenceFeedView extends FeedView {

    public final HeaderContentView hdv;
    public final Context mContext;
    public final CollageView cv;
    public final Button buttonParticipate;
    public LinearLayout replies;

    public ConferenceFeedView(View v, Context c) {
        super(v);

        mContext = c;

        buttonParticipate = v.findViewById(R.id.feed_row_conference_participate);
        hdv = v.findViewById(R.id.feed_row_conference_contentheader);
        cv = v.findViewById(R.id.feed_row_conference_collage);
        replies = v.findViewById(R.id.feed_row_conference_replies);
    }

    @Override
    public void init(final FeedItem fi) {
        final ConferenceFeedItem cfi = ((ConferenceFeedItem) fi);
        hdv.init(cfi, true);
        cv.initCollage(cfi.mediaItems);

        // A conference with no last timeslot counts as open. It closes once that slot lies before
        // the current time.
        if (cfi.getLastTimeslot() != null && cfi.getLastTimeslot().before(new Date())) {
            // Conference has expired
            buttonParticipate.setVisibility(View.GONE);
        } else {
            buttonParticipate.setVisibility(View.VISIBLE);
            // The click handler captures this call's item, so it is set again on every bind.
            // mContext must be an Activity, or the cast throws ClassCastException.
            buttonParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, ConferenceActivity.class);
                    i.putExtra("item", cfi);
                    ((Activity) mContext).startActivityForResult(i, BNetActivity.CONFERENCE_RESULT);
                }
            });
            // Any booked slot switches the label from joining to editing the participation.
            buttonParticipate.setText(cfi.getMyTimeSlots().size() > 0
                    ? mContext.getString(R.string.feed_conference_participation_edit) :
                    mContext.getString(R.string.feed_conference_participation));
        }

        // Cleared first because init may run again on the same row; otherwise old reply lines
        // would stack under the new ones.
        replies.removeAllViews();

        if (cfi.getMyTimeSlots().size() == 0) {
            replies.setVisibility(View.GONE);
        } else {
            replies.setVisibility(View.VISIBLE);

            for (Timeslot ts : cfi.getMyTimeSlots()) {
                TextView tv = new TextView(mContext);

                // Slots for children missing from the Profile, or whose display name is null, are
                // left out without notice.
                Child child = Profile.getInstance().getChildById(ts.ChildId);
                if (child == null) {
                    continue;
                }
                String childName = child.getDisplayName();
                if (childName == null) {
                    continue;
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM HH:mm");
                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

                // The start carries day, month and time, and the end carries time only. For
                // example, a slot from 14:00 to 14:30 ends in "14:00-14:30)".
                tv.setText(childName + " (" + sdf.format(ts.SlotStart) + "-" + sdfTime.format(ts.SlotEnd) + ")");

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 10 dp is converted to pixels for the current screen density, so the lines stay
                // evenly spaced.
                llp.setMargins(0, 0, 0, Converter.dpToPx(mContext, 10));
                tv.setLayoutParams(llp);
                replies.addView(tv);
            }
        }
    }
}
