/*
 * A RelativeLayout row that edits one weekday of a recurring pickup schedule for a single child.
 * The constructors inflate the layout and setup() binds the child views. init() must run next: it
 * stores the day, the people, the buses, the child and the business hours, then builds the type
 * spinner, both time pickers and the person spinner. setData() fills the row from a stored
 * ScheduleDays and getScheduleDay() reads it back into a new one. The pickerupper spinner is
 * shared: its adapter and listener switch between the person list and the bus list depending on
 * the chosen type.
 */
package dk.velberel.bnet.pickup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.GenericPickup;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.views.CustomTimePickerButton;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class PickupCreateRollingDay extends RelativeLayout {



    /**
     * Makes the type spinner react only to user choices. onTouch raises userSelect, and
     * onItemSelected acts only while it is raised, then clears it. Selections made in code, such
     * as those in setData, therefore do not rebuild the spinners or change visibility. One
     * instance is registered for both events, so the flag is shared between them.
     */
    public class TypeSpinnerInteractionListener implements AdapterView.OnItemSelectedListener, OnTouchListener {

        public boolean userSelect = false;

        private TypeSpinnerInteractionListener() {}

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View arg1, int position, long arg3) {
            if (userSelect) {
                // getPosition returns -1 for a label missing from the adapter, so a removed type
                // such as bus can never match its branch.
                if (position == typeAdapter.getPosition(getResources().getString(R.string.PickUp))) {
                    initPickerSpinner(getPickupperNames());
                    setVisibilityPickup();
                } else if (position == typeAdapter.getPosition(getResources().getString(R.string.attendance_pickup_person_bus))) {
                    initBusSpinner(getBusNames());
                    setVisibilityBus();
                } else if (position == typeAdapter.getPosition(getResources().getString(R.string.attendance_pickup_person_none))) {
                    setVisibilityNone();
                } else {
                    setVisibilityOther();
                }
                // Clearing the flag here means the next programmatic selection is ignored until
                // the user touches the spinner again.
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) { /* not needed */ }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            return false;
        }
    }

    public EditText alternate;
    public ArrayAdapter busAdapter;
    public int busPosition;
    public InstitutionOpeningHours.BusinessHours mBusinessHours;
    public TextView businessHoursTV;
    public EditText comment;
    public int mChildId;
    public final Context mContext;
    public int mDay;
    public PickupBus[] mPickupBusses;
    public PickupPerson[] mPickuppers;
    public TextView name;
    /**
     * Id of the chosen person or bus, written by the pickerupper listeners; 0 when the
     * alternative-person entry is chosen.
     */
    public int proxyId;
    /**
     * Rebuilt by initTypeSpinner and setTypeSpinnerAsNone; it holds the same labels as
     * typeStringList, which PickupTypeHelper uses to map positions to types.
     */
    public ArrayAdapter<String> typeAdapter;
    public Spinner typeSpinner;
    public LinkedList<String> typeStringList;
    public CustomTimePickerButton timeArrive;
    public CustomTimePickerButton timeLeave;
    public Spinner pickerupper;
    public ArrayAdapter pickerupperAdapter;

    public PickupCreateRollingDay(Context context) {
        super(context);
        RelativeLayout.inflate(context, R.layout.pickup_create_rolling_day, this);
        mContext = context;

        setup();
    }

    public PickupCreateRollingDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.pickup_create_rolling_day, this);
        mContext = context;

        setup();
    }

    /**
     * Linear search by id; returns "" when no bus has that id.
     */
    private String getBusName(int id) {
        for (GenericPickup busData : mPickupBusses) {
            if (busData.Id == id) {
                return busData.Name;
            }
        }
        return "";
    }

    private String[] getBusNames() {
        String[] busNames = new String[mPickupBusses.length];
        for (int i = 0; i < mPickupBusses.length; i++) {
            busNames[i] = mPickupBusses[i].Name;
        }
        return busNames;
    }

    /**
     * Same search as getBusName but over the pickup people, using getId(); "" when not found.
     */
    private String getPickupperName(int id) {
        for (GenericPickup busData : mPickuppers) {
            if (busData.getId() == id) {
                return busData.Name;
            }
        }
        return "";
    }

    /**
     * Adds one extra last slot holding the alternative-person label. For example, two people give
     * three entries and index 2 is the alternative, which is why the listeners compare a position
     * against mPickuppers.length.
     */
    private String[] getPickupperNames() {
        String[] pickupperNames = new String[mPickuppers.length + 1];
        for (int i = 0; i < mPickuppers.length; i++) {
            pickupperNames[i] = mPickuppers[i].Name;
        }
        pickupperNames[pickupperNames.length - 1] = getResources().getString(R.string.pickup_alternative_person);
        return pickupperNames;
    }

    /**
     * Builds the list of type labels to offer and stores it in typeStringList as a side effect.
     * For a child of type Child the given array is ignored and the list is pick up, then bus only
     * when buses exist, then none. Otherwise the array is kept, bus is dropped when there are no
     * buses, and none is dropped when contract hours apply. Reads mChildId and mPickupBusses, so
     * both must be set first.
     */
    private String[] getRelevantAdapterStrings(String[] array) {
        String pickUp = getResources().getString(R.string.PickUp);
        String bus = getResources().getString(R.string.attendance_pickup_person_bus);
        String none = getResources().getString(R.string.attendance_pickup_person_none);
        String[] usingArray;
        typeStringList = new LinkedList<>(Arrays.asList(array));
        if (Profile.getInstance().getChildById(mChildId).Type == Child.ChildType.Child) {
            if (mPickupBusses == null || mPickupBusses.length == 0) {
                usingArray = new String[]{pickUp, none};
            } else {
                usingArray = new String[]{pickUp, bus, none};
            }
            typeStringList = new LinkedList<>(Arrays.asList(usingArray));
        } else {
            if (mPickupBusses == null || mPickupBusses.length == 0) {
                typeStringList.remove(getResources().getString(R.string.attendance_pickup_person_bus));
            }

            if (Config.hasContractHours) {
                typeStringList.remove(getResources().getString(R.string.attendance_pickup_person_none));
            }
            usingArray = typeStringList.toArray(new String[typeStringList.size()]);
        }
        return usingArray;
    }

    /**
     * The adapter is created on the first call and then reused, so later calls keep the first list
     * of names. Setting the listener replaces the person listener, because both share one spinner.
     */
    private void initBusSpinner(String[] roles) {
        if (busAdapter == null) {
            busAdapter = new ArrayAdapter<>(mContext, R.layout.single_line_spinner_item, roles);
        }
        pickerupper.setAdapter(busAdapter);
        pickerupper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (pickerupper.getSelectedItemPosition() == mPickupBusses.length) {
                    proxyId = 0;
                } else {
                    proxyId = mPickupBusses[pickerupper.getSelectedItemPosition()].getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { /* not needed */ }
        });
    }

    /**
     * Like initBusSpinner, the adapter is cached after the first call. Choosing the last entry
     * shows the free-text alternate field and sets proxyId to 0; any other entry hides the field
     * and takes that person's id.
     */
    private void initPickerSpinner(String[] roles) {
        if (pickerupperAdapter == null) {
            pickerupperAdapter = new ArrayAdapter<>(mContext, R.layout.single_line_spinner_item, roles);
        }
        pickerupper.setAdapter(pickerupperAdapter);
        pickerupper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 == pickerupperAdapter.getCount() - 1) {
                    alternate.setVisibility(View.VISIBLE);
                } else {
                    alternate.setVisibility(View.GONE);
                }
                if (pickerupper.getSelectedItemPosition() == mPickuppers.length) {
                    proxyId = 0;
                } else {
                    proxyId = mPickuppers[pickerupper.getSelectedItemPosition()].getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { /* not needed */ }
        });
    }

    /**
     * Shows only the types returned by getRelevantAdapterStrings. The same listener object handles
     * both touches and selections, so the userSelect flag works.
     */
    private void initTypeSpinner() {
        String[] names = getResources().getStringArray(R.array.pickup_types);
        names = getRelevantAdapterStrings(names);

        typeAdapter = new ArrayAdapter<>(mContext, R.layout.single_line_spinner_item, names);
        TypeSpinnerInteractionListener interactionListener = new TypeSpinnerInteractionListener();
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(interactionListener);
        typeSpinner.setOnTouchListener(interactionListener);
    }

    /**
     * Installs the bus adapter and then selects the bus whose id matches schedule.ProxyId; when no
     * bus name matches, the first bus is selected.
     */
    private void setBusses(ScheduleDays schedule) {
        String[] busNames = getBusNames();
        initBusSpinner(busNames);
        if (busAdapter.getPosition(getBusName(schedule.ProxyId)) != -1) {
            pickerupper.setSelection(schedule.ProxyId == 0 ? pickerupper.getChildCount() - 1 : busAdapter.getPosition(getBusName(schedule.ProxyId)));
        } else {
            pickerupper.setSelection(0);
        }
    }

    /**
     * Relies on pickerupperAdapter already existing, since init creates it. A non-empty Alternate
     * selects the last entry, the alternative person. Otherwise the person matching ProxyId is
     * selected, or the first entry when none matches.
     */
    private void setPickeruppers(ScheduleDays schedule) {
        String[] pickupperNames = getPickupperNames();
        if (schedule.Alternate != null && !schedule.Alternate.isEmpty()) {
            pickerupper.setSelection(pickupperNames.length - 1);
        } else {
            if (pickerupperAdapter.getPosition(getPickupperName(schedule.ProxyId)) != -1) {
                pickerupper.setSelection(schedule.ProxyId == 0 ? pickerupper.getChildCount() - 1 : pickerupperAdapter.getPosition(getPickupperName(schedule.ProxyId)));
            } else {
                pickerupper.setSelection(0);
            }
        }
    }

    /**
     * Replaces the type choices with the single entry at index 4 of the pickup types array.
     * typeStringList is set to that same single entry, so position lookups made through
     * PickupTypeHelper stay consistent.
     */
    private void setTypeSpinnerAsNone() {
        String[] namesUnmodified = getResources().getStringArray(R.array.pickup_types);
        namesUnmodified = new String[]{namesUnmodified[4]};
        typeStringList = new LinkedList<>(Arrays.asList(namesUnmodified));
        typeAdapter = new ArrayAdapter<>(mContext, R.layout.single_line_spinner_item, namesUnmodified);
        typeSpinner.setAdapter(typeAdapter);
    }

    private void setVisibilityBus() {
        pickerupper.setVisibility(VISIBLE);
        alternate.setVisibility(GONE);
        timeArrive.setVisibility(VISIBLE);
        timeLeave.setVisibility(VISIBLE);
        comment.setVisibility(VISIBLE);
    }

    private void setVisibilityNone() {
        pickerupper.setVisibility(GONE);
        timeArrive.setVisibility(GONE);
        timeLeave.setVisibility(GONE);
        comment.setVisibility(GONE);
        alternate.setVisibility(GONE);
    }

    private void setVisibilityOther() {
        pickerupper.setVisibility(GONE);
        alternate.setVisibility(GONE);
        timeArrive.setVisibility(VISIBLE);
        timeLeave.setVisibility(VISIBLE);
        comment.setVisibility(VISIBLE);
    }

    /**
     * alternate is left alone here, because the person spinner's listener shows or hides it.
     */
    private void setVisibilityPickup() {
        pickerupper.setVisibility(VISIBLE);
        timeArrive.setVisibility(VISIBLE);
        timeLeave.setVisibility(VISIBLE);
        comment.setVisibility(VISIBLE);
    }

    private void setup() {
        name = (TextView) findViewById(R.id.pickup_create_rolling_day_name);

        typeSpinner = (Spinner) findViewById(R.id.pickup_create_rolling_day_type);
        pickerupper = (Spinner) findViewById(R.id.pickup_create_rolling_day_pickerupper);
        alternate = (EditText) findViewById(R.id.pickup_create_rolling_day_alternate);

        timeArrive = (CustomTimePickerButton) findViewById(R.id.pickup_create_rolling_day_time_arrive);
        timeLeave = (CustomTimePickerButton) findViewById(R.id.pickup_create_rolling_day_time_leave);

        comment = (EditText) findViewById(R.id.pickup_create_rolling_day_comment);
        businessHoursTV = (TextView) findViewById(R.id.pickup_create_rolling_day_business_hours);
    }

    /**
     * Returns null for a row hidden by init, which happens when no business hours were given, so
     * callers can skip such days.
     */
    public ScheduleDays getScheduleDay() {
        if (getVisibility() == View.GONE) {
            return null;
        }

        ScheduleDays schedule = new ScheduleDays();
        // Seconds are always written as 00; for example, a time of 07:45 becomes "07:45:00".
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:00");

        // The type comes from the spinner position resolved against typeStringList. For the day
        // index, an mDay of 2 gives "1" and an mDay of 0 gives "6".
        schedule.Type = PickupTypeHelper.getPickupType(this.mContext, typeSpinner, typeStringList);
        // Calendar day (Sunday = 1 or 0) to a Monday-first index, Sunday becoming 6
        schedule.DayOfWeek = "" + ((mDay == 0 ? 7 : mDay) - 1);
        // A missing arrival time stays null, not an empty string.
        schedule.Arrives = timeArrive.getDate() == null ? null : displayFormat.format(timeArrive.getDate());
        schedule.Departs = displayFormat.format(timeLeave.getDate());
        schedule.ProxyId = proxyId;
        // Alternate is filled only when the selected position equals the number of people, which
        // is the alternative entry in the person list; otherwise it is null.
        schedule.Alternate = pickerupper.getSelectedItemPosition() == mPickuppers.length ? alternate.getText().toString() : null;
        schedule.Comment = comment.getText().toString();
        return schedule;
    }

    /**
     * Must run before setData and getScheduleDay. Many of the later steps depend on the fields
     * stored here.
     */
    public void init(int day, PickupPerson[] pickuppers, PickupBus[] pickupBusses, int childId, InstitutionOpeningHours.BusinessHours hours) {
        mDay = day;
        mChildId = childId;
        mBusinessHours = hours;
        // The calendar's weekday is set to day, and the formatter then prints the full name of
        // that weekday.
        Calendar cal = Calendar.getInstance(Config.locale);
        cal.set(Calendar.DAY_OF_WEEK, day);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        // Capitalises only the first letter of the weekday name; for example, "monday" becomes
        // "Monday". The formatter uses the default locale, not Config.locale.
        String dayString = sdf.format(cal.getTime()).substring(0, 1).toUpperCase() + sdf.format(cal.getTime()).substring(1);
        name.setText(dayString);
        mPickuppers = pickuppers;
        mPickupBusses = pickupBusses;

        // Runs after mPickupBusses and mChildId are set, because getRelevantAdapterStrings reads
        // both.
        initTypeSpinner();

        //check business hours
        if (hours != null) {
            String businessHoursString = getContext().getString(R.string.attendance_pickup_person_open_between);
            // A missing open or close time is printed as "", so the text still formats.
            businessHoursString = String.format(businessHoursString, hours.open != null ? hours.open.toString() : "", hours.close != null ? hours.close.toString() : "");
            businessHoursTV.setText(businessHoursString);
        }
        // Each time is today's date with the hour and minute of closing or opening. The pickers
        // start at these times, or at the current time when no hours are known.
        Calendar leaveBy = null, arriveBy = null;
        if (hours != null && hours.close != null) {
            leaveBy = Calendar.getInstance(Config.locale);
            leaveBy.set(Calendar.HOUR_OF_DAY, hours.close.hour);
            leaveBy.set(Calendar.MINUTE, hours.close.minute);
        }
        if (hours != null && hours.open != null) {
            arriveBy = Calendar.getInstance(Config.locale);
            arriveBy.set(Calendar.HOUR_OF_DAY, hours.open.hour);
            arriveBy.set(Calendar.MINUTE, hours.open.minute);
        }
        timeArrive.init(getResources().getString(R.string.attendance_pickup_person_check_in), arriveBy != null ? arriveBy.getTime() : new Date(), true);
        timeLeave.init(getResources().getString(R.string.attendance_pickup_person_check_out), leaveBy != null ? leaveBy.getTime() : new Date(), false);

        // Without business hours the whole row is hidden, which makes getScheduleDay return null.
        if (hours != null) {
            setVisibility(VISIBLE);

            if (hours.open != null) {
                // Both pickers get the same bounds, so arrival and departure are each kept between
                // opening and closing time.
                timeArrive.setMinimumTime(hours.open.hour, hours.open.minute);
                timeLeave.setMinimumTime(hours.open.hour, hours.open.minute);
            }
            if (hours.close != null) {
                timeArrive.setMaximumTime(hours.close.hour, hours.close.minute);
                timeLeave.setMaximumTime(hours.close.hour, hours.close.minute);
            }
        } else {
            setVisibility(GONE);
        }

        // Builds the person spinner up front, so setPickeruppers can use pickerupperAdapter even
        // when the type spinner was never touched.
        initPickerSpinner(getPickupperNames());
        if (!Config.hasContractHours) {
            timeArrive.setPickerSelectable(true);
            timeLeave.setPickerSelectable(true);
            // When a new arrival time falls after the departure time, a toast is shown and the
            // arrival picker is reset to its previous value. Both pickers must have a date before
            // the check is made.
            timeArrive.setOnDateChangeListener((newDate, oldDate) -> {
                Date arriveDate = timeArrive.getDate();
                Date leaveDate = timeLeave.getDate();
                if (arriveDate != null && leaveDate != null) {
                    int compareValue = DateUtil.compareTimes(arriveDate, leaveDate);
                    if (compareValue > 0) {
                        String tempToastMessage = String.format(getResources().getString(R.string.from_is_after_to_date), timeLeave.getHint());
                        Toast.makeText(mContext, tempToastMessage, Toast.LENGTH_SHORT).show();
                        timeArrive.setDate(oldDate);
                    }
                }
            });
            // Same check as the arrival listener, but it reverts the departure picker instead.
            timeLeave.setOnDateChangeListener((newDate, oldDate) -> {
                Date arriveDate = timeArrive.getDate();
                Date leaveDate = timeLeave.getDate();
                if (leaveDate != null && arriveDate != null) {
                    int compareValue = DateUtil.compareTimes(arriveDate, leaveDate);
                    if (compareValue > 0) {
                        String tempToastMessage = String.format(getResources().getString(R.string.from_is_after_to_date), timeArrive.getHint());
                        Toast.makeText(mContext, tempToastMessage, Toast.LENGTH_SHORT).show();
                        timeLeave.setDate(oldDate);
                    }
                }
            });
        } else {
            // With contract hours the times cannot be picked and no ordering listeners are
            // attached.
            timeArrive.setPickerSelectable(false);
            timeLeave.setPickerSelectable(false);
        }
    }

    public void setData(ScheduleDays schedule) {
        // With contract hours the type cannot be changed by the user.
        if (Config.hasContractHours) {
            typeSpinner.setEnabled(false);
        }
        // A none type hides the detail fields. With contract hours, none was removed from the type
        // list, so the spinner is rebuilt to show only that single entry.
        if (schedule.Type.equals(ScheduleDays.PickupType.None)) {
            setVisibilityNone();
            if (Config.hasContractHours) {
                setTypeSpinnerAsNone();
            } else {
                typeSpinner.setSelection(PickupTypeHelper.getPositionOfType(this.mContext, schedule.Type, this.typeStringList));
            }
        } else {
            // A stored bus type with no buses available is changed to Pickup on the passed-in
            // schedule object itself, because bus is not among the offered types.
            if (schedule.Type == ScheduleDays.PickupType.Bus) {
                if (mPickupBusses == null || mPickupBusses.length == 0) {
                    schedule.Type = ScheduleDays.PickupType.Pickup;
                }
            }
            // This selection is made in code, so the interaction listener ignores it. That is why
            // the spinner and visibility changes below are applied explicitly.
            typeSpinner.setSelection(PickupTypeHelper.getPositionOfType(this.mContext, schedule.Type, this.typeStringList));

            if (schedule.Type.equals(ScheduleDays.PickupType.CanLeaveBy) || schedule.Type.equals(ScheduleDays.PickupType.MustLeaveBy)) {
                pickerupper.setVisibility(GONE);
            }

            if (schedule.Type.equals(ScheduleDays.PickupType.Bus)) {
                setBusses(schedule);
            }

            if (schedule.Type.equals(ScheduleDays.PickupType.Pickup)) {
                setPickeruppers(schedule);
            }
        }

        // Set for every type; whether the field is shown is decided by the person spinner's
        // listener.
        alternate.setText(schedule.Alternate);

        // A null Arrives clears the arrival picker, matching how getScheduleDay writes a missing
        // arrival as null.
        timeArrive.setDate(schedule.Arrives == null ? null : schedule.getTime(schedule.Arrives));
        timeLeave.setDate(schedule.getTime(schedule.Departs));

        comment.setText(schedule.Comment);
    }
}
