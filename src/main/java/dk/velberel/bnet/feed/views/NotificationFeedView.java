/*
 * Renders a playdate reminder as two lines of text. The first is a sentence chosen by whether the
 * user's child hosts, has answered, or has yet to answer; the second is the playdate's time span.
 * Names are cut to their first word before they go into localized format strings.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationFeedView extends FeedView {

    public final TextView text;
    public final TextView details;
    public final Context mContext;
    public NotificationFeedItem nfi;

    public NotificationFeedView(View v, Context c) {
        super(v);

        mContext = c;

        text = v.findViewById(R.id.feed_row_sticky_text);
        details = v.findViewById(R.id.feed_row_sticky_details);
    }

    /**
     * Upper-cases only the first character. The input must be non-empty, because charAt(0) throws
     * on an empty string.
     */
    private String capitalize(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Same day means the same day of year and the same year in the default time zone. For example,
     * 23:00 to 01:00 the next day does not count as the same day.
     */
    private boolean checkIfSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        return (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR));
    }

    /**
     * Returns everything before the first space; a name with no space is returned whole.
     */
    private String getFirstName(String str) {
        return str.split(" ")[0];
    }

    /**
     * Builds a possessive: a first name not ending in s or S gets "s", so "Ida" becomes "Idas",
     * while "Jonas" becomes "Jonas'". An empty first name gives "s".
     */
    private String getPlurilizedFirstName(String str) {
        String f = getFirstName(str);
        // Last character of the first name
        String n = f.isEmpty() ? "" : f.substring(f.length() - 1);
        if (!n.equalsIgnoreCase("s")) {
            return f + "s";
        } else {
            return f + "'";
        }
    }

    /**
     * Valid only after init has set nfi.
     */
    public Fragment getFragment() {
        return nfi.getFragment();
    }

    @Override
    public void init(FeedItem fi) {
        nfi = ((NotificationFeedItem) fi);

        if (nfi.Host) {
            String textstd = mContext.getString(R.string.feed_notification_child_hosting_playdate_reminder);
            String finalText = String.format(textstd, getFirstName(nfi.HostChildName));

            this.text.setText(finalText);
        } else {
            if (nfi.HasAnswered) {
                String textstd = mContext.getString(R.string.feed_notification_child_has_playdate_reminder);
                String finalText = String.format(textstd, getPlurilizedFirstName(nfi.InviteeChildName), getFirstName(nfi.HostChildName));

                this.text.setText(finalText);
            } else {
                // Missing playdate invite anwser
                String textstd = mContext.getString(R.string.feed_notification_child_missing_playdate_invitation_answer);
                String finalText = String.format(textstd, getFirstName(nfi.HostChildName), getFirstName(nfi.InviteeChildName));

                this.text.setText(finalText);
            }
        }
        SimpleDateFormat sdfDetails = new SimpleDateFormat("EEEE d. MMMM HH:mm");
        SimpleDateFormat sdfDetailsShort = new SimpleDateFormat("HH:mm");
        // On the same day the end shows only HH:mm; otherwise it repeats weekday, day and month.
        // The whole line is capitalized because the formatted weekday may begin in lower case.
        if (checkIfSameDay(nfi.DateFrom, nfi.DateTo)) {
            details.setText(capitalize(sdfDetails.format(nfi.DateFrom) + " " + mContext.getString(R.string.feed_notification_details_time) + " " + sdfDetailsShort.format(nfi.DateTo)));
        } else {
            details.setText(capitalize(sdfDetails.format(nfi.DateFrom) + " " + mContext.getString(R.string.feed_notification_details_time) + " " + sdfDetails.format(nfi.DateTo)));
        }
    }
}
