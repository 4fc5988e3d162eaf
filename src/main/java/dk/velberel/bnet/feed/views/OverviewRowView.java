/*
 * Renders one overview sub-entry, which is a check-in event, a sleep registration or a health
 * status, as a row with an icon, a sentence, an optional location line and an optional comment.
 * init derives extra info and a trimmed time, asks getStringFromEntry for the sentence and
 * getImageResourceFromEntry for the drawable, then toggles the location and comment sections. Both
 * helpers switch on model.Type and then cast to the matching subclass, so Type must agree with the
 * object's real class or the cast throws. The row layout is inflated into this view in the
 * constructor, before any lookups.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.model.overview.HealthStatusModel;
import dk.velberel.bnet.feed.model.overview.HealthStatusType;
import dk.velberel.bnet.feed.model.overview.NemTjekIndEntry;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

public class OverviewRowView extends RelativeLayout
{
    public final Context mContext;
    public final ImageView icon;
    public final TextView text;
    public final TextView comment;
    public final TextView additional;
    public final LinearLayout additionalContainer;

    public OverviewRowView(Context context)
    {
        super(context);
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below search the inflated row.
        inflate(context, R.layout.feed_row_overview_row_entry, this);
        mContext = context;
        icon = findViewById(R.id.feed_row_overview_row_entry_icon);
        text = findViewById(R.id.feed_row_overview_row_entry_text);
        comment = findViewById(R.id.feed_row_overview_row_entry_comment_text);
        additional = findViewById(R.id.feed_row_overview_additional_text);
        additionalContainer = findViewById(R.id.feed_row_overview_additional_container);
    }

    /**
     * The attribute set is ignored; construction is the same as the single-argument form.
     */
    public OverviewRowView(Context context, AttributeSet attributeSet)
    {
        this(context);
    }

    /**
     * Returns a drawable id chosen by type and then by event, registration kind or quality; it
     * returns 0 when no branch returns, for example an event not listed below, which reaches the
     * break and then the final return.
     */
    private int getImageResourceFromEntry(OverviewSubType model)
    {
        switch (model.Type)
        {

            case NemTjekIndEntry:
                NemTjekIndEntry nteModel = (NemTjekIndEntry) model;
                switch (nteModel.Event)
                {
                    case CheckedIn:
                        return R.drawable.status_checkedin;
                    case CheckedOut:
                        return R.drawable.status_checkedout;
                    case Returning:
                        return R.drawable.status_returning;
                    case BusCheckIn:
                        return R.drawable.status_bus_checkedin;
                    case BusCheckOut:
                        return R.drawable.stauts_bus_checkedout;
                }
                break;
            case SleepRegistration:
                // Any registration type other than Sleep is shown with the awake icon.
                if (((SleepRegistration) model).RegistrationType == SleepRegistration.RegType.Sleep)
                {
                    return R.drawable.status_sleeping;
                }
                else
                {
                    return R.drawable.status_awake;
                }
            case HealthStatus:
                HealthStatusModel hsModel = (HealthStatusModel) model;
                // Each health status type has three icons, chosen by Quality: Bad, Ok or Good.
                switch (hsModel.StatusType)
                {

                    case MealTime:
                        switch (hsModel.Quality)
                        {
                            case Bad:
                                return R.drawable.healthcare_food_bad;
                            case Ok:
                                return R.drawable.healthcare_food_ok;
                            case Good:
                                return R.drawable.healthcare_food_good;
                        }
                    case DiaperChange:
                        switch (hsModel.Quality)
                        {
                            case Bad:
                                return R.drawable.healthcare_diaper_bad;
                            case Ok:
                                return R.drawable.healthcare_diaper_ok;
                            case Good:
                                return R.drawable.healthcare_diaper_good;
                        }
                    case NapTime:
                        switch (hsModel.Quality)
                        {
                            case Bad:
                                return R.drawable.healthcare_sleep_bad;
                            case Ok:
                                return R.drawable.healthcare_sleep_ok;
                            case Good:
                                return R.drawable.healthcare_sleep_good;
                        }
                    case Temperature:
                        switch (hsModel.Quality)
                        {
                            case Bad:
                                return R.drawable.healthcare_temp_bad;
                            case Ok:
                                return R.drawable.healthcare_temp_ok;
                            case Good:
                                return R.drawable.healthcare_temp_good;
                        }
                    case GeneralComment:
                        switch (hsModel.Quality)
                        {
                            case Bad:
                                return R.drawable.healthcare_comment_bad;
                            case Ok:
                                return R.drawable.healthcare_comment_ok;
                            case Good:
                                return R.drawable.healthcare_comment_good;
                        }
                }

        }
        return 0;
    }

    /**
     * Builds the row sentence from a localized format string. For check-ins and sleep entries the
     * passed name and trimmed time fill the format; for health statuses the name comes from the
     * profile's child found by ChildId and the time from getTimeOfStatus, so childName and time
     * are not used there. Returns an empty string for a health status type not listed, and null
     * for an overview type not listed.
     */
    private String getStringFromEntry(OverviewSubType model, String childName, String time,String additionalInfo)
    {
        switch (model.Type)
        {
            case NemTjekIndEntry:
                NemTjekIndEntry nteModel = (NemTjekIndEntry) model;
                switch (nteModel.Event)
                {
                    case CheckedIn:
                        return String.format(mContext.getResources().getString(R.string.person_checked_in_at), childName, time);
                    case CheckedOut:
                        return String.format(mContext.getResources().getString(R.string.person_checked_out_at), childName, time);
                    case Returning:
                        // additionalInfo is the trip name, or the location when the trip name is
                        // null, as built by getAdditionalInfo.
                        return String.format(mContext.getResources().getString(R.string.person_returning_from_at), childName, additionalInfo, time);
                    case BusCheckIn:
                        // Bus events put the bus name between the child name and the time.
                        return String.format(mContext.getResources().getString(R.string.person_checked_in_bus_at), childName,nteModel.BusName, time);
                    case BusCheckOut:
                        return String.format(mContext.getResources().getString(R.string.person_checked_out_bus_at), childName,nteModel.BusName, time);
                }
                break;
            case SleepRegistration:
                if (((SleepRegistration) model).RegistrationType == SleepRegistration.RegType.Sleep)
                {
                    return String.format(mContext.getResources().getString(R.string.person_slept_from_time), childName, time);
                }
                else
                {
                    return String.format(mContext.getResources().getString(R.string.person_woke_at_time), childName, time);
                }

            case HealthStatus:
                HealthStatusModel hsModel = (HealthStatusModel) model;
                Child child = Profile.getInstance().getChildById(hsModel.ChildId);
                switch (hsModel.StatusType)
                {
                    case MealTime:
                        // The meal kind is localized first, so "LUNCH" and "lunch" both become the
                        // same localized lunch word.
                        String mealType = getMealTimeString(hsModel.TypeSpecificInformation);
                        String mealStr = String.format(mContext.getString(R.string.child_ate_food_at_time), child.getDisplayName(), mealType, hsModel.getTimeOfStatus());
                        return mealStr;
                    case DiaperChange:
                        String diaperText = mContext.getString(R.string.healthcare_diaper_labeltext);
                        // Each English token in the information text is swapped for its localized
                        // word while separators are kept, so "Urine,Stool" becomes the two
                        // localized words joined by the same comma.
                        String diaperType = hsModel.TypeSpecificInformation.replace("Urine", getResources().getString(R.string.healthcare_urine)).replace("Stool", getResources().getString(R.string.healthcare_stool)).replace("Diarrhea", getResources().getString(R.string.healthcare_diarrhea)).replace("DryDiaper", getResources().getString(R.string.healthcare_drydiaper)).replace("Toilet", getResources().getString(R.string.healthcare_toilet));
                        String diaperStr = String.format(diaperText, child.getDisplayName(), hsModel.getTimeOfStatus(), diaperType);
                        return diaperStr;
                    case NapTime:
                        // Nap entries show their information text as it is, with no name or time
                        // added.
                        return hsModel.TypeSpecificInformation;
                    case Temperature:
                        String tempStr = String.format(mContext.getString(R.string.healthcare_temperature_labeltext), child.getDisplayName(), hsModel.TypeSpecificInformation, hsModel.getTimeOfStatus());
                        return tempStr;
                    // A general comment becomes the main sentence itself, and a null comment gives
                    // an empty sentence.
                    case GeneralComment:
                        if (hsModel.Comment == null)
                        {
                            return "";
                        }
                        return hsModel.Comment;
                }
                return "";

        }
        return null;
    }

    /**
     * Matches the four known meal names case-insensitively and returns any other value unchanged;
     * meal must be non-null because it is dereferenced first.
     */
    private String getMealTimeString(String meal)
    {
        if (meal.equalsIgnoreCase("lunch"))
        {
            return mContext.getString(R.string.MealPlanLunch);
        }
        else if (meal.equalsIgnoreCase("breakfast"))
        {
            return mContext.getString(R.string.healthcare_meal_breakfast);
        }
        else if (meal.equalsIgnoreCase("dinner"))
        {
            return mContext.getString(R.string.healthcare_meal_dinner);
        }
        else if (meal.equalsIgnoreCase("snack"))
        {
            return mContext.getString(R.string.healthcare_meal_snack);
        }
        return meal;
    }

    /**
     * For check-in entries the trip name wins over the location; any other type, or both values
     * null, gives an empty string.
     */
    private String getAdditionalInfo(OverviewSubType model)
    {
        if (model.Type == OverviewSubType.OverviewType.NemTjekIndEntry)
        {
            String tripName = ((NemTjekIndEntry) model).TripName;
            if(tripName != null)
            {
                return tripName;
            }
            String locString = ((NemTjekIndEntry) model).Location;
            if(locString != null)
            {
                return locString;
            }
        }
        return "";
    }

    public void init(OverviewSubType model, String parentName)
    {
        String additionalInfo = getAdditionalInfo(model);
        // keep only the HH:mm part of the timestamp
        String time = model.Timestamp.length() > 5 ? model.Timestamp.substring(0, 5) : model.Timestamp;
        String str = getStringFromEntry(model, parentName, time, additionalInfo);
        int image = getImageResourceFromEntry(model);
        // The location gets its own line whenever it is set, even when a Returning sentence
        // already shows it because the trip name was null.
        if (model.Type == OverviewSubType.OverviewType.NemTjekIndEntry && ((NemTjekIndEntry) model).Location != null)
        {
            additionalContainer.setVisibility(VISIBLE);
            additional.setText(((NemTjekIndEntry) model).Location);
        }
        else
        {
            additionalContainer.setVisibility(GONE);
        }

        // The separate comment line appears only for health statuses other than GeneralComment,
        // whose comment is already the main sentence.
        if (model.Type == OverviewSubType.OverviewType.HealthStatus && ((HealthStatusModel) model).StatusType != HealthStatusType.GeneralComment
                && ((HealthStatusModel) model).Comment != null)
        {
            comment.setVisibility(VISIBLE);
            comment.setText(((HealthStatusModel) model).Comment);
        }
        else
        {
            comment.setVisibility(GONE);
        }
        // A null sentence, which comes from an unlisted overview type, leaves the previous text in
        // place.
        if(str != null)
        {
            text.setText(str);
        }
        // image is 0 when getImageResourceFromEntry found no match.
        icon.setImageResource(image);
    }
}
