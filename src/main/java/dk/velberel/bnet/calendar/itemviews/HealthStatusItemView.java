/*
 * Fills a dated health status row. It picks an icon from the pair of status type and quality and
 * builds a localized sentence for the status. It then hands both, with the item's start and end
 * dates and its recipients, to the base setupView. The sentence uses the child's display name,
 * looked up by ChildId in the shared Profile singleton.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewwithDateIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.HealthStatusCalendarItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

public class HealthStatusItemView extends ItemViewwithDateIconTitle {

    public HealthStatusItemView(View itemView, Context ctx) {
        super(itemView, ctx);
    }

    /**
     * Maps the status type and its Bad, Ok or Good quality to one of fifteen drawables; for
     * example, DiaperChange with Good gives the good diaper icon. Returns 0 when no case returns.
     */
    private int getHealthIconId(HealthStatusCalendarItem item) {
        switch (item.HealthStatusType) {
            case MealTime:
                switch (item.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_food_bad;
                    case Ok:
                        return R.drawable.healthcare_food_ok;
                    case Good:
                        return R.drawable.healthcare_food_good;
                }
            case DiaperChange:
                switch (item.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_diaper_bad;
                    case Ok:
                        return R.drawable.healthcare_diaper_ok;
                    case Good:
                        return R.drawable.healthcare_diaper_good;
                }
            case NapTime:
                switch (item.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_sleep_bad;
                    case Ok:
                        return R.drawable.healthcare_sleep_ok;
                    case Good:
                        return R.drawable.healthcare_sleep_good;
                }
            case Temperature:
                switch (item.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_temp_bad;
                    case Ok:
                        return R.drawable.healthcare_temp_ok;
                    case Good:
                        return R.drawable.healthcare_temp_good;
                }
            case GeneralComment:
                switch (item.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_comment_bad;
                    case Ok:
                        return R.drawable.healthcare_comment_ok;
                    case Good:
                        return R.drawable.healthcare_comment_good;
                }
        }

        return 0;
    }

    private String getStringFromStatus(HealthStatusCalendarItem item) {
        // Only the meal, diaper and temperature texts use the child; the nap and comment texts
        // ignore it.
        Child child = Profile.getInstance().getChildById(item.ChildId);

        String res = "";

        switch (item.HealthStatusType) {
            case MealTime:
                // The meal template takes the child's name, the translated meal name and the
                // status time, in that order.
                String mealtime = getMealTimeString(item.SpecificInformation);

                res = String.format(mContext.getString(R.string.child_ate_food_at_time),
                        child.getDisplayName(),
                        mealtime,
                        item.getTimeOfStatus());
                break;
            case DiaperChange:
                res = mContext.getString(R.string.healthcare_diaper_labeltext);

                // SpecificInformation holds English diaper keywords, and each one is swapped for
                // its translated word in turn. For example, "Urine, Stool" becomes the two
                // localized terms with the separator kept.
                String diapertype = item.SpecificInformation;
                diapertype = diapertype.replace("Urine", mContext.getResources().getString(R.string.healthcare_urine));
                diapertype = diapertype.replace("Stool", mContext.getResources().getString(R.string.healthcare_stool));
                diapertype = diapertype.replace("Diarrhea", mContext.getResources().getString(R.string.healthcare_diarrhea));
                diapertype = diapertype.replace("DryDiaper", mContext.getResources().getString(R.string.healthcare_drydiaper));
                diapertype = diapertype.replace("Toilet", mContext.getResources().getString(R.string.healthcare_toilet));

                // Unlike the meal template, the diaper template puts the time before the
                // description: name, time, then description.
                res = String.format(res, child.getDisplayName(),item.getTimeOfStatus(),diapertype);
                break;
            case NapTime:
                // Nap time shows SpecificInformation as stored, with no template or translation.
                res = item.SpecificInformation;
                break;
            case Temperature:
                // The temperature template takes the name, the raw value from SpecificInformation,
                // and then the time.
                res = String.format(mContext.getString(R.string.healthcare_temperature_labeltext),child.getDisplayName(),item.SpecificInformation,item.getTimeOfStatus());
                break;
            case GeneralComment:
                // A missing comment gives an empty title rather than null.
                if (item.Comment != null) {
                    res = item.Comment;
                } else {
                    res = "";
                }
                break;
        }

        return res;
    }

    /**
     * Matches the stored meal name without regard to case, so "Lunch" and "LUNCH" both map to the
     * lunch string. Names it does not recognize, such as a custom meal, are shown unchanged.
     */
    private String getMealTimeString(String dbString) {
        // returns a string for translations
        if (dbString.equalsIgnoreCase("lunch")) {
            return mContext.getString(R.string.healthcare_meal_lunch);
        }
        if (dbString.equalsIgnoreCase("breakfast")) {
            return mContext.getString(R.string.healthcare_meal_breakfast);
        }
        if (dbString.equalsIgnoreCase("dinner")) {
            return mContext.getString(R.string.healthcare_meal_dinner);
        }
        if (dbString.equalsIgnoreCase("snack")) {
            return mContext.getString(R.string.healthcare_meal_snack);
        }
        // else return the same string as the input
        return dbString;
    }

    @Override
    public void init(BaseCalendarItem item) {
        // The adapter must pass a HealthStatusCalendarItem; any other item type makes this cast
        // throw ClassCastException.
        HealthStatusCalendarItem newItem = (HealthStatusCalendarItem) item;
        int imgId = getHealthIconId(newItem);
        String status = getStringFromStatus(newItem);

        setupView(imgId, newItem.startDate, newItem.endDate, status, newItem.recipients);
        // The divider is colored here, after setupView, because setupView does not touch it; it
        // uses the activity color resource.
        divider.setBackgroundResource(R.color.calendar_item_activity);
    }


}
