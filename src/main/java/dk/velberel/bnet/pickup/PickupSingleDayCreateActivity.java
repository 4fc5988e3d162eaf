/*
 * The screen chains its loads: pick-up persons and buses (unless the caller passed the persons),
 * then the institution's opening hours, and only then sets up the date picker. Each date the
 * picker reports goes to showDay, which builds a new row for that weekday. save reads that row
 * into a PickupOverride and posts it. A failed load only shows a toast, so the picker is then
 * never set up and no row can be shown.
 */
package dk.velberel.bnet.pickup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupOptionsContainer;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.pickup.dataobjects.PickupOverride;
import dk.velberel.bnet.pickup.models.PickupDay;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.MyContextWrapper;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.Calendar;
import java.util.Date;

/**
 * Changes the pick-up of one day: the tapped day of the plan ("day"), or a chosen date. The day is
 * edited with the same row as a rolling week, limited to that weekday's opening hours, and saved
 * as an override. The saved override goes back to the plan as "overrideDay" with "position",
 * "childId" and "day".
 */
public class PickupSingleDayCreateActivity extends BaseActivity {

    /**
     * Null when the screen opens for a chosen date. The picker then starts today, no row is
     * prefilled, and the override is saved with Id 0.
     */
    public PickupDay day;
    public int childId;
    /**
     * Handed back unchanged in the result so the caller can find the tapped row; 0 when the intent
     * has none.
     */
    public int position;
    /**
     * A non-null value from the intent skips the persons-and-buses request in onCreate. The buses
     * are then taken as the intent gives them.
     */
    public PickupPerson[] pickupPersons;
    public PickupBus[] pickupBuses;
    /**
     * Set in fetchOpeningHours before the picker gets its date listener. This is why showDay can
     * read the weekday's business hours from it.
     */
    public InstitutionOpeningHours openingHours;

    public MenuTopbar topbar;
    public CustomDatePickerButton datePicker;
    public LinearLayout dayContainer;
    /**
     * Replaced on every date change. It stays null until a date is shown, and save reports a null
     * row as an invalid date.
     */
    public PickupCreateRollingDay dayRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_single_day_create);

        day = (PickupDay) getIntent().getSerializableExtra("day");
        // The quick action gives no child: the first child with check-in/out then.
        childId = getIntent().hasExtra("childId") ? getIntent().getIntExtra("childId", 0)
                : Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHECKIN_OUT).get(0).id;
        position = getIntent().getIntExtra("position", 0);
        pickupPersons = (PickupPerson[]) getIntent().getSerializableExtra("pickupPersons");
        pickupBuses = (PickupBus[]) getIntent().getSerializableExtra("pickupBuses");

        topbar = findViewById(R.id.pickup_single_day_topbar);
        // Accept saves. Cancel finishes without setting a result.
        topbar.init(getString(R.string.CheckInAndOut), new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                save();
            }

            @Override
            public void cancel() {
                finish();
            }
        });
        dayContainer = findViewById(R.id.pickup_single_day_container);
        datePicker = findViewById(R.id.pickup_single_day_date);

        // Both requests use this child's InstitutionId.
        Child child = Profile.getInstance().getChildById(childId);
        if (pickupPersons != null) {
            fetchOpeningHours(child);
            return;
        }
        // One request brings both persons and buses. Opening hours are fetched only after it
        // succeeds, so the loads run strictly one after the other.
        new VolleyFeedHandles(this).getPickupPersons(childId, child.InstitutionId, new NetworkListener<PickupOptionsContainer>() {
            @Override
            public void acceptResponse(PickupOptionsContainer response) {
                pickupPersons = response.Proxies;
                pickupBuses = response.Busses;
                fetchOpeningHours(child);
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                Toast.makeText(PickupSingleDayCreateActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchOpeningHours(Child child) {
        new VolleyFeedHandles(this).getOpeningHours(child.InstitutionId, new NetworkListener<InstitutionOpeningHours>() {
            @Override
            public void acceptResponse(InstitutionOpeningHours response) {
                openingHours = response;
                // The picker gets the hours, and the current moment as its minimum date.
                datePicker.setOpeningHours(response);
                datePicker.setMinDate(System.currentTimeMillis());
                // The listener is set before init, so every date change, from the first on, lands
                // in showDay.
                datePicker.setOnDateChangeListener(date -> showDay(date));
                // Starts on the tapped day's date, or today when there is no tapped day.
                datePicker.init(getString(R.string.pickup_single_day_date), day == null ? new Date() : day.getDate());
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                Toast.makeText(PickupSingleDayCreateActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale so that resources resolve in the chosen
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()));
    }

    /**
     * A new row for the weekday of the date, filled from the tapped day's plan on that day.
     */
    private void showDay(Date date) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; for example, a Wednesday
        // gives 4. The same number goes to the row and to getBusinessHours.
        int dayOfWeek = dateOn(date, null).get(Calendar.DAY_OF_WEEK);
        dayRow = new PickupCreateRollingDay(this);
        dayRow.init(dayOfWeek, pickupPersons, pickupBuses, childId, openingHours.getBusinessHours(dayOfWeek));
        // Prefills only when the picked date has the tapped day's day of year. Any other date
        // starts from an empty row.
        if (day != null && day.getScheduleDay() != null && dateOn(day.getDate(), null).get(Calendar.DAY_OF_YEAR) == dateOn(date, null).get(Calendar.DAY_OF_YEAR)) {
            dayRow.setData(day.getScheduleDay());
        }
        // Clears the container first, so only the row for the current date stays in it.
        dayContainer.removeAllViews();
        dayContainer.addView(dayRow);
    }

    /**
     * The date at the "HH:mm[:ss]" time, or the date as it is for a null time.
     */
    private Calendar dateOn(Date date, String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (time != null) {
            // A time of "07:30" gives hour 7 and minute 30. A seconds part is not read, because
            // seconds are set to 0: "07:30:15" becomes 07:30:00.000.
            String[] parts = time.split(":");
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }

    private void save() {
        // Null both before any date was shown and when the row yields no schedule.
        ScheduleDays schedule = dayRow == null ? null : dayRow.getScheduleDay();
        if (schedule == null) {
            // The row is hidden on a day the institution is closed.
            Toast.makeText(this, getString(R.string.datepicker_dialog_error_invalid_date), Toast.LENGTH_SHORT).show();
            topbar.setProgressVisible(false);
            // The screen stays open, so another date can be picked and saved.
            return;
        }
        Date date = datePicker.getDate();
        PickupOverride override = new PickupOverride();
        // Times are placed on the picked date: Arrives "08:15" gives that date at 08:15:00.000. A
        // missing arrival stays null.
        override.Arrive = schedule.Arrives == null ? null : dateOn(date, schedule.Arrives).getTime();
        override.Leave = dateOn(date, schedule.Departs).getTime();
        override.Comment = schedule.Comment;
        override.ProxyId = schedule.ProxyId;
        // A null Alternate is sent as an empty string.
        override.Alternate = schedule.Alternate == null ? "" : schedule.Alternate;
        // DayOfWeek is held as a numeric string; anything non-numeric makes parseInt throw here.
        override.DayOfTheWeek = Integer.parseInt(schedule.DayOfWeek);
        override.Type = schedule.Type;
        // The tapped day's id, or 0 when there is no tapped day.
        override.Id = day == null ? 0 : day.getId();

        new VolleyFeedHandles(this).postPickupOverride(override, childId, new NetworkListener<PickupOverride>() {
            @Override
            public void acceptResponse(PickupOverride response) {
                // The override the server returned, not the local one, goes back to the caller.
                Intent result = new Intent();
                result.putExtra("overrideDay", response);
                result.putExtra("position", position);
                result.putExtra("childId", childId);
                result.putExtra("day", day);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                // On failure the screen stays open with progress hidden, so accept can be pressed
                // again.
                topbar.setProgressVisible(false);
                Toast.makeText(PickupSingleDayCreateActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
