/*
 * Fills the row section under a feed or calendar item's header through one of three initData
 * overloads, chosen by the item's type. Every overload writes the shared text view and sets the
 * visibility of the reply button. Only the activity overload makes the button visible and wires it
 * to the reply screen. The constructors inflate the layout and look up both views, so either
 * constructor must run before any initData call.
 */
package dk.velberel.bnet.feed.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.AcceptActivityInvitationActivity;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.HealthStatusCalendarItem;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.DailyMessageFeedItem;
import dk.velberel.bnet.feed.model.Replies;

/**
 * The part below an item's header: for an activity the replies, the free spots and the button
 * that opens the reply screen; for a daily message the message; for a calendar item its title,
 * or a health status's information and comment.
 */
public class SubActivityView extends LinearLayout {

    public TextView text;
    public Button reply;

    public SubActivityView(Context context) {
        super(context);
        init(context);
    }

    public SubActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // inflate attaches the layout's children to this view, so the findViewById calls below
        // search them.
        inflate(context, R.layout.sub_activity_view, this);
        text = findViewById(R.id.sub_activity_text);
        reply = findViewById(R.id.sub_activity_reply);
    }

    public void initData(final ActivityFeedItem item) {
        int attending = 0;
        if (item.Replies != null) {
            for (Replies replies : item.Replies) {
                // Each attending reply counts its sender plus NumberOfPeople; for example,
                // attending replies with 2 and 0 extra give 3 + 1 = 4. Replies that are not
                // attending add nothing.
                if (replies.Attending) attending += 1 + replies.NumberOfPeople;
            }
        }
        String state = getContext().getString(R.string.sub_activity_attending, attending);
        // With maxParticipantCount 0 no spots line is added; with a limit, 0 spots left shows the
        // no-more-spots text instead of a count.
        if (item.maxParticipantCount != 0) {
            state += "\n" + (item.participantSpotsLeft == 0
                    ? getContext().getString(R.string.activity_cell_participants_no_more_spots)
                    : getContext().getString(R.string.sub_activity_spots_left, item.participantSpotsLeft));
        }
        text.setText(state);
        // Made visible each time, because another overload may have hidden the button on this same
        // view.
        reply.setVisibility(VISIBLE);
        reply.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AcceptActivityInvitationActivity.class);
            intent.putExtra("activity", item);
            // 200 is BNetActivity.ACTIVITY_RESULT, which hands the answered item back to the feed.
            ((Activity) getContext()).startActivityForResult(intent, BNetActivity.ACTIVITY_RESULT);
        });
    }

    public void initData(DailyMessageFeedItem item) {
        text.setText(item.message);
        reply.setVisibility(GONE);
    }

    public void initData(BaseCalendarItem item) {
        String info = item.title;
        if (item instanceof HealthStatusCalendarItem) {
            HealthStatusCalendarItem health = (HealthStatusCalendarItem) item;
            // Without a comment only SpecificInformation is shown; otherwise it and the comment
            // appear on two lines. A health status never shows its title.
            info = health.Comment == null ? health.SpecificInformation : health.SpecificInformation + "\n" + health.Comment;
        }
        text.setText(info);
        reply.setVisibility(GONE);
    }
}
