/*
 * Shows one daily message in the history list: its date as day and month name, the message text,
 * and the initials and picture of the child whose id the message carries. Only messages dated
 * today or later can be swiped. During a swipe, main is the layer that moves and negative is the
 * background revealed behind it. onItemClear hides that background again and moves main back to
 * its start.
 */
package dk.velberel.bnet.sharedmenu;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Profile;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailyMessageItem extends HistoryItemView {
    public final RoundedNetworkImageView picture;
    public final TextView date;
    public final TextView message;
    public final RelativeLayout main;
    public final RelativeLayout negative;
    public final Context mContext;

    public DailyMessage dailyMessageItem;

    public DailyMessageItem(View view, Context context) {
        super(view, context);

        mContext = context;

        date = view.findViewById(R.id.history_dailymessage_date);
        message = view.findViewById(R.id.history_dailymessage_message);
        picture = view.findViewById(R.id.history_dailymessage_picture);

        main = view.findViewById(R.id.history_dailymessage_main);
        negative = view.findViewById(R.id.history_dailymessage_negative_background);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // Requesting the background also makes it visible, and onItemClear hides it again.
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public void init(ListItem item) {

        dailyMessageItem = (DailyMessage) item;

        // No locale is passed, so the device's default locale names the month. For example, a date
        // on 5 March prints as "05. March" in English.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd. MMMM");

        date.setText(simpleDateformat.format(dailyMessageItem.Date));
        message.setText(dailyMessageItem.Message);
        // The lookup result is used directly, so the message's UserId must match a child in the
        // Profile. The lookup runs twice, once for the initials and once for the image URL.
        picture.setInitials(Profile.getInstance().getChildById(dailyMessageItem.UserId).getInitials());

        // Set profile picture of child
        DebugLogger.loadImage(picture, Profile.getInstance().getChildById(dailyMessageItem.UserId).profileImageUrl);
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {
        negative.setVisibility(View.GONE);
        main.setTranslationX(0);
    }

    @Override
    public boolean isSwipeable() {

        // A holder that has not been bound has no date to check, so it cannot be swiped.
        if (dailyMessageItem == null) {
            return false;
        }

        Calendar today = Calendar.getInstance(Config.locale);
        Calendar date = Calendar.getInstance(Config.locale);
        date.setTime(dailyMessageItem.Date);

        // Matching year and day of year means the message is from today. Otherwise the current
        // instant must come before the message's time, so a message dated tomorrow is swipeable
        // and one from yesterday is not. Both calendars use Config.locale.
        return (today.get(Calendar.YEAR) == date.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) || today.before(date);
    }
}
