/*
 * Binds one day row to a CareRequirements item: date and weekday, a type spinner, and from/to time
 * pickers bounded by the cached opening hours of the child's institution. Binding writes adjusted
 * times back into the item, and in editable mode picker and spinner changes update the item and
 * are reported to HolidayPeriodAdapter. init clears old listeners first because the same view is
 * rebound to other items.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;


import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.views.CustomTimePickerButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CareRequirementsView extends CareRequirementsAbstract {
    public Context mContext;
    public final HolidayPeriodAdapter adapter;
    public final int mChildId;
    public boolean mIsEditable;
    public TextView date, weekDay;
    public LinearLayout timeContainer;
    public CustomTimePickerButton from, to;
    public View separatorView;
    public Spinner careRequirememntSpinner;
    public ArrayAdapter<String> typeAdapter;

    public CareRequirementsView(View v, Context c, HolidayPeriodAdapter adapter, int childId, boolean isEditable) {
        super(v, c);
        this.mContext = c;
        this.adapter = adapter;
        this.mChildId = childId;
        this.mIsEditable = isEditable;

        initViews();


    }

    /**
     * Keeps the hour and minute of oldTime but moves it to the year and day of dateToGetDateFrom,
     * zeroing seconds: a picker time of 08:30:45 with a date of 15 Mar gives 15 Mar 08:30:00. Year
     * is set before day of year so the day lands in the right year.
     */
    private Date correctDate(Date oldTime, Date dateToGetDateFrom){
        Calendar time = Calendar.getInstance(Config.locale);
        Calendar date = Calendar.getInstance(Config.locale);
        time.setTime(oldTime);
        date.setTime(dateToGetDateFrom);

        time.set(Calendar.YEAR,  date.get(Calendar.YEAR));
        time.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR));
        time.set(Calendar.SECOND, 0);
        return time.getTime();
    }

    /**
     * The space is turned into a line break, so "05 Mar" shows on two lines.
     */
    private String getDateViewValue(CareRequirements careRequirements){
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM");
        return dayFormat.format(careRequirements.date).replaceAll(" ", "\n");
    }

    /**
     * Full weekday name with only its first letter uppercased, e.g. "monday" becomes "Monday".
     */
    private String getDayOfTheWeekViewValue(CareRequirements careRequirements){
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        return dayFormat.format(careRequirements.date).substring(0,1).toUpperCase() + dayFormat.format(careRequirements.date).substring(1);
    }

    /**
     * A null TimeStamp reads as hour 0 (and minute 0 below), so a missing open or close time
     * bounds the picker at midnight.
     */
    private int getHour(InstitutionOpeningHours.TimeStamp timeStamp){
        int hour = timeStamp != null ? timeStamp.hour : 0;
        return hour;
    }

    private int getMinute(InstitutionOpeningHours.TimeStamp timeStamp){
        int minute = timeStamp != null ? timeStamp.minute : 0;
        return minute;
    }

    /**
     * Finds the child by mChildId in the Profile singleton and reads the cached hours for its
     * institution; the result may be null, which initToFromTimeState checks.
     */
    private InstitutionOpeningHours getOpeningHours(CareRequirements careRequirements){
        Profile p = Profile.getInstance();
        Child c = p.getChildById(mChildId);
        AppCacheUtils appCache = AppCacheUtils.getInstance(mContext);
        InstitutionOpeningHours openingHours = appCache.getOpeningHours(c.InstitutionId);
        return openingHours;
    }

    /**
     * After the first callback, position 0 hides the times and sets Vacation; any other position
     * shows them, reports the current times, then sets Require.
     */
    private void initSpinnerListener(CareRequirements careRequirements){
        boolean[] firstTrigger = {true};
        careRequirememntSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first callback reports the selection made in init and is skipped, so binding
                // a row sends no update.
                if(!firstTrigger[0]){
                    if(i != 0){
                        timeContainer.setVisibility(View.VISIBLE);
                        updateCareDates(careRequirements);
                        adapter.update(adapter.getItem(careRequirements), CareRequirements.PeriodType.Require);
                    } else{
                        timeContainer.setVisibility(View.GONE);
                        adapter.update(adapter.getItem(careRequirements), CareRequirements.PeriodType.Vacation);
                    }
                }else{
                    firstTrigger[0] = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The open-date circle and visible separator are defaults that setupClosed overrides. Without
     * opening hours the pickers are not initialised for this item.
     */
    private void initToFromTimeState(CareRequirements careRequirements){
        date.setText(getDateViewValue(careRequirements));
        weekDay.setText(getDayOfTheWeekViewValue(careRequirements));

        final String toTimeLabel     = mContext.getString(R.string.Til);
        final String fromTimeLabel   = mContext.getString(R.string.Fra);

        final InstitutionOpeningHours openingHours = getOpeningHours(careRequirements);

        date.setBackground(mContext.getResources().getDrawable(R.drawable.circle_date_open));
        separatorView.setVisibility(View.VISIBLE);

        if(openingHours != null){

            // Closed days get no picker bounds since their pickers are hidden.
            if(careRequirements.holidayType != CareRequirements.PeriodType.Closed){
                setupMaxMinTimes(careRequirements, openingHours);
            }

            // Each branch except Closed writes the adjusted To and From back onto the item before
            // showing them.
            if (careRequirements.holidayType == CareRequirements.PeriodType.NoReply) {
                setupNoReply(careRequirements, openingHours, toTimeLabel, fromTimeLabel);
            } else if (careRequirements.holidayType == CareRequirements.PeriodType.Require) {
                setupRequire(careRequirements, openingHours, toTimeLabel, fromTimeLabel);
            } else if (careRequirements.holidayType == CareRequirements.PeriodType.Closed) {
                setupClosed();
            } else {
                setupOther(careRequirements, openingHours, toTimeLabel, fromTimeLabel);
            }
        }
    }

    private void initViews() {
        date = (TextView) itemView.findViewById(R.id.care_requirement_item_header);
        weekDay = (TextView) itemView.findViewById(R.id.care_requirement_item_week_day);
        timeContainer = (LinearLayout) itemView.findViewById(R.id.care_requirement_item_time_container);
        from = (CustomTimePickerButton) itemView.findViewById(R.id.care_requirement_item_from);
        to = (CustomTimePickerButton) itemView.findViewById(R.id.care_requirement_item_to);
        separatorView = itemView.findViewById(R.id.care_requirement_item_header_content_separator);
        careRequirememntSpinner = (Spinner) itemView.findViewById(R.id.care_requirement_item_type);
    }

    /**
     * Rebuilt on every bind; position 0 stands for Vacation and any other position for a required
     * time, as read by init and the spinner listener.
     */
    private void initTypeSpinner(CareRequirements careRequirements) {
        String[] types = mContext.getResources().getStringArray(R.array.holiday_period_type);
        typeAdapter = new ArrayAdapter<String>(mContext, R.layout.single_line_spinner_item, types);
        careRequirememntSpinner.setAdapter(typeAdapter);
    }

    /**
     * Hides spinner, times and separator and switches to the closed-date circle; the item's times
     * are left as they are.
     */
    private void setupClosed(){
        careRequirememntSpinner.setVisibility(View.GONE);
        timeContainer.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        date.setBackground(mContext.getResources().getDrawable(R.drawable.circle_date_closed));
    }

    /**
     * Each picker moves its new time onto the item's own date via correctDate and then reports
     * both times; the spinner listener is attached last.
     */
    private void setupEventChangeHanlders(CareRequirements careRequirements) {
        to.setOnDateChangeListener((new_time, old_time) -> {
            careRequirements.To = correctDate(new_time, careRequirements.date);
            updateCareDates(careRequirements);
        });

        from.setOnDateChangeListener((new_time, old_time) -> {
            careRequirements.From = correctDate(new_time, careRequirements.date);
            updateCareDates(careRequirements);
        });

        initSpinnerListener(careRequirements);
    }

    /**
     * Applied on every bind, so a reused row never keeps an earlier editable state.
     */
    private void setViewsIsEditableStatus(boolean isEditable){
        to.setPickerSelectable(isEditable);
        from.setPickerSelectable(isEditable);
        careRequirememntSpinner.setEnabled(isEditable);
    }

    /**
     * Both pickers share the same bounds: the opening and closing time for the item's day of week.
     */
    private void setupMaxMinTimes(CareRequirements careRequirements, InstitutionOpeningHours openingHours){
        InstitutionOpeningHours.BusinessHours businessHours = openingHours.getBusinessHours(careRequirements.getCalendar().get(Calendar.DAY_OF_WEEK));
        // A closed weekday has no hours to limit the pickers to.
        if (businessHours == null) return;

        to.setMinimumTime(getHour(businessHours.open), getMinute(businessHours.open));
        from.setMinimumTime(getHour(businessHours.open), getMinute(businessHours.open));
        to.setMaximumTime(getHour(businessHours.close),getMinute(businessHours.close));
        from.setMaximumTime(getHour(businessHours.close),getMinute(businessHours.close));
    }

    /**
     * An explicit time wins over the default, and the adjusted value replaces From/To on the item,
     * so a later bind treats it as explicit.
     */
    private void setupNoReply(CareRequirements careRequirements, InstitutionOpeningHours openingHours, String toTimeLabel, String fromTimeLabel) {
        careRequirememntSpinner.setVisibility(View.VISIBLE);

        Date toTime= careRequirements.To != null ? careRequirements.To : careRequirements.DefaultTo;
        careRequirements.To = openingHours.getLegalHoursWithinBusinessHours(toTime, careRequirements.date);

        Date fromTime = careRequirements.From != null ? careRequirements.From : careRequirements.DefaultFrom;
        careRequirements.From = openingHours.getLegalHoursWithinBusinessHours(fromTime, careRequirements.date);

        to.init(toTimeLabel, careRequirements.To, false);
        from.init(fromTimeLabel, careRequirements.From, false);
    }

    /**
     * Reached only for Vacation, the one type left; any chosen From/To is discarded and both are
     * reset from the defaults.
     */
    private void setupOther(CareRequirements careRequirements, InstitutionOpeningHours openingHours, String toTimeLabel, String fromTimeLabel){
        careRequirememntSpinner.setVisibility(View.VISIBLE);

        careRequirements.To = openingHours.getLegalHoursWithinBusinessHours(careRequirements.DefaultTo, careRequirements.date);
        careRequirements.From = openingHours.getLegalHoursWithinBusinessHours(careRequirements.DefaultFrom, careRequirements.date);

        to.init(toTimeLabel, careRequirements.To, false);
        from.init(fromTimeLabel, careRequirements.From, false);
    }

    /**
     * Uses From/To as they stand, with no fallback to the defaults.
     */
    private void setupRequire(CareRequirements careRequirements, InstitutionOpeningHours openingHours, String toTimeLabel, String fromTimeLabel){
        careRequirememntSpinner.setVisibility(View.VISIBLE);

        careRequirements.To = openingHours.getLegalHoursWithinBusinessHours(careRequirements.To, careRequirements.date);
        careRequirements.From = openingHours.getLegalHoursWithinBusinessHours(careRequirements.From, careRequirements.date);

        to.init(toTimeLabel, careRequirements.To, false);
        from.init(fromTimeLabel, careRequirements.From, false);
    }


    /**
     * Falls back to the defaults when From or To is null, and sends both times for this item's
     * adapter position.
     */
    private void updateCareDates(CareRequirements careRequirements){
        new StringBuilder("both null? ").append((careRequirements.DefaultFrom == null && careRequirements.From == null)).toString();

        Date toTime = careRequirements.To != null ? careRequirements.To : careRequirements.DefaultTo;
        Date fromTime= careRequirements.From != null ? careRequirements.From : careRequirements.DefaultFrom;

        adapter.update(adapter.getItem(careRequirements), fromTime, toTime);
    }

    @Override
    public void init(ICareRequirementsItem object) {
        // Cleared first so that setting the views for the new item cannot fire callbacks still
        // bound to the previous item.
        careRequirememntSpinner.setOnItemSelectedListener(null);
        to.setOnDateChangeListener(null);
        from.setOnDateChangeListener(null);

        if(object == null)
            return;

        CareRequirements careRequirements = (CareRequirements) object;

        // Vacation hides the times; Closed is hidden later by setupClosed.
        timeContainer.setVisibility(careRequirements.holidayType == CareRequirements.PeriodType.Vacation ? View.GONE : View.VISIBLE);

        initToFromTimeState(careRequirements);
        initTypeSpinner(careRequirements);
        // NoReply and Require show position 1; Vacation and Closed show 0.
        careRequirememntSpinner.setSelection(careRequirements.holidayType == CareRequirements.PeriodType.NoReply || careRequirements.holidayType == CareRequirements.PeriodType.Require ? 1 : 0);

        // Listeners are attached only after the views hold the new item's values.
        if (mIsEditable)
            setupEventChangeHanlders(careRequirements);

        setViewsIsEditableStatus(mIsEditable);
    }
}
