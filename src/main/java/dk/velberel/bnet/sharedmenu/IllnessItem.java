/*
 * Binds an Illness to a swipeable history row: the child's initials and picture come from the
 * Profile singleton, the cause is shown in the device language, and the absence appears as one
 * date or a date range. The cause is translated by matching it against the default (root-locale)
 * illnesses array and taking the same index from the localized array. Three stacked layouts (main,
 * negative, positive) support swipes: the getters show one background and hide the other, and
 * onItemClear resets everything.
 */
package dk.velberel.bnet.sharedmenu;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class IllnessItem extends HistoryItemView implements IDualTouch{

    public final Context mContext;
    public Illness illness;
    public final RoundedNetworkImageView picture;
    public final TextView cause;
    public final TextView time;
    public final RelativeLayout main;
    public final RelativeLayout negative;
    public final RelativeLayout positive;

    public IllnessItem(View itemView, Context context) {
        super(itemView, context);
        this.mContext = context;
        picture = (RoundedNetworkImageView) itemView.findViewById(R.id.history_sickness_picture);
        cause = (TextView) itemView.findViewById(R.id.history_sickness_cause);
        time = (TextView) itemView.findViewById(R.id.history_sickness_time);
        main = (RelativeLayout) itemView.findViewById(R.id.history_illness_main);
        negative = (RelativeLayout) itemView.findViewById(R.id.history_illness_negative_background);
        positive = (RelativeLayout) itemView.findViewById(R.id.history_illness_positive_background);
    }

    @Override
    public void init(ListItem item) {
        illness = (Illness) item;
        // Assumes the profile holds a child with this UserId; its initials and image URL are used
        // straight away.
        Child child = Profile.getInstance().getChildById(illness.UserId);
        picture.setInitials(child.getInitials());
        DebugLogger.loadImage(picture, child.profileImageUrl);
        if(!illness.Cause.isEmpty()){
            cause.setText(getLanguageVersion(illness.Cause));
        } else {
            cause.setText("");
        }
        // The pattern gives e.g. "5. March"; the formatter uses the default locale, while the
        // calendars below use Config.locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM");
        Calendar calendarFirst = Calendar.getInstance(Config.locale);
        calendarFirst.setTime(illness.FirstAbsentDay);
        Calendar calendarLast = Calendar.getInstance(Config.locale);
        calendarLast.setTime(illness.LastAbsentDay);

        String provText;
        // Both year and day of year must match; e.g. 5 to 5 March gives "5. March", 5 to 7 March
        // gives "5. March - 7. March".
        if (calendarFirst.get(Calendar.YEAR) == calendarLast.get(Calendar.YEAR) &&
                calendarFirst.get(Calendar.DAY_OF_YEAR) == calendarLast.get(Calendar.DAY_OF_YEAR)) {
            // Event is on one day only.
            provText = new StringBuilder("")
                .append(dateFormat.format(illness.FirstAbsentDay))
                .toString();
        } else {
            provText = new StringBuilder("")
                .append(dateFormat.format(illness.FirstAbsentDay))
                .append(" - ")
                .append(dateFormat.format(illness.LastAbsentDay))
                .toString();
        }
        time.setText(provText);
    }

    @Override
    public boolean isSwipeable() {
        // False until init has bound an illness, so an unbound row cannot be swiped.
        return illness != null;
    }

    /**
     * Relies on the localized and default illnesses arrays having the same order and length: a
     * cause equal, ignoring case, to default entry 2 returns localized entry 2, and no match
     * returns entry 0.
     */
    private String getLanguageVersion(String string) {
        String[] array = mContext.getResources().getStringArray(R.array.illnesses);
        String[] defaultString = getDefaultStrings();
        for (int i = 0; i < array.length; ++i) {
            if (defaultString[i].equalsIgnoreCase(string)) {
                return array[i];
            }
        }
        return array[0];
    }

    public String[] getDefaultStrings(){
        Resources originalRes = mContext.getResources();
        Locale current = originalRes.getConfiguration().locale;
        AssetManager am = originalRes.getAssets();
        DisplayMetrics dm = originalRes.getDisplayMetrics();
        Configuration originalConf = originalRes.getConfiguration();
        // The configuration is copied so setting Locale.ROOT does not touch the context's live
        // configuration.
        Configuration defaultConf = new Configuration(originalConf);
        defaultConf.locale = Locale.ROOT;
        // Resources built on the root locale read the unlocalized illnesses array, giving a fixed
        // list to match stored causes against.
        Resources defaultRes = new Resources(am,dm,defaultConf);
        String[] defaultString = defaultRes.getStringArray(R.array.illnesses);
        defaultConf.locale = current;
        Resources newRes = new Resources(am,dm,defaultConf);
        return defaultString;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
        // Hides both swipe backgrounds and snaps the main layout back to zero offset when the
        // touch helper releases the row.
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        main.setTranslationX(0f);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    public void restoreToNormal() {
        // Slides the main layout back to its rest position over 5000 ms.
        main.animate()
            .translationX(0f)
            .setDuration(5000);
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // Has a side effect: showing the negative background hides the positive one, so only one
        // ever sits behind the sliding main layout.
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        // Mirror of getNegativeBackground: shows the positive layout and hides the negative one.
        positive.setVisibility(View.VISIBLE);
        negative.setVisibility(View.GONE);
        return positive;
    }
}
