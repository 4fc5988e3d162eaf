/*
 * Turns the platform time picker dialog into one whose minute wheel moves in 15-minute steps and
 * whose hour wheel stays within set bounds. When the dialog is attached to its window, it finds
 * the inner hour and minute NumberPickers through the platform's internal ids. It then narrows the
 * hour range and replaces the minute values with indices labelled "00", "15" and so on. Each hour
 * change rebuilds the minute labels. The OK button turns the chosen index back into real minutes.
 * setMinimumTime and setMaximumTime should be called before the dialog is shown, because the hour
 * bounds are read when it is attached.
 */
package dk.velberel.bnet.utils;


import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomTimePickerDialog extends TimePickerDialog {

    /**
     * Step between minute labels; onClick multiplies the minute picker's index by it.
     */
    public final int TIME_PICKER_INTERVAL = 15;
    public final OnTimeSetListener callback;
    /**
     * Stays null until setHourView or setMinuteView finds the inner picker, so onClick sends
     * nothing before the dialog is attached.
     */
    public TimePicker timePicker;
    public int minHour = 0;
    public int maxHour = 23;
    public int minMinute = 0;
    public int maxMinute = 59;
    public int currentMaxMinute = 59;
    /**
     * Minute shown at index 0 of the current minute labels; onClick adds it back when it rebuilds
     * the real minute.
     */
    public int currentMinMinute = 0;


    public CustomTimePickerDialog( Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView ) {
        super( context, TimePickerDialog.THEME_HOLO_LIGHT, callBack, hourOfDay, minute, is24HourView);
        this.callback = callBack;
    }

    private void setHourView( int maxHour ) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // The picker's inner views are only reachable through the platform's internal ids
        Class<?> setForClass = Class.forName("com.android.internal.R$id");
        Field fieldHourView = setForClass.getField("timePicker");
        timePicker = findViewById(fieldHourView.getInt(null));
        Field fieldHourPrice = setForClass.getField("hour");
        NumberPicker dayPickerHour = timePicker.findViewById(fieldHourPrice.getInt(null));
        // The lower bound comes from the minHour field and the upper bound from the argument; with
        // wrapping off, the wheel stops at its ends instead of jumping from maxHour back to
        // minHour.
        dayPickerHour.setMinValue(minHour);
        dayPickerHour.setMaxValue(maxHour);
        dayPickerHour.setWrapSelectorWheel(false);
    }

    private void setMinuteView( int minMinute, int maxMinute ) {
        try {
            currentMaxMinute = maxMinute;
            currentMinMinute = minMinute;

            Class<?> setForClass = Class.forName("com.android.internal.R$id");
            Field fieldMinuteView = setForClass.getField("timePicker");
            timePicker = findViewById(fieldMinuteView.getInt(null));
            Field fieldMinutePicker = setForClass.getField("minute");
            NumberPicker dayPickerMinute = timePicker.findViewById(fieldMinutePicker.getInt(null));

            dayPickerMinute.setOnValueChangedListener(
                new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange( NumberPicker picker, int oldVal, int newVal) {
                    }
                });

            List<String> displayedValues = new ArrayList<>();

            // For 0..59 this gives 0, 15, 30, 45, so there are four labels and the picker range
            // becomes 0..3; for a minimum of 10 it gives 10, 25, 40, 55.
            for (int i = minMinute; i <= maxMinute; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }

            StringBuilder sb = new StringBuilder();
            for (String s : displayedValues) {
                sb.append(s).append(" ");
            }

            sb.toString();

            // Clearing the labels first stops the picker from drawing the old label array against
            // the new range.
            dayPickerMinute.setDisplayedValues(null);
            dayPickerMinute.setMaxValue(displayedValues.size() - 1);
            dayPickerMinute.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // Both pickers can only be looked up once the dialog's views exist; the minute setup
            // catches its own reflection errors, while the hour setup's errors are caught here.
            setMinuteView( 0, 59 );
            setHourView( maxHour );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reports a time; for example, minute index 2 with a minimum of 0
        // reports 0 + 2 * 15 = 30.
        if (callback != null && timePicker != null && which == BUTTON_POSITIVE) {
            timePicker.clearFocus();
            // The minute picker holds an index into the interval steps, not the minute itself
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(), currentMinMinute + timePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Only the minimum hour starts its minute labels at minMinute; every other hour offers the
        // full 00–45 set.
        if (hourOfDay == minHour) {
            new StringBuilder("min minute: ").append(minMinute).toString();
            setMinuteView( minMinute, 59 );
        } else {
            setMinuteView( 0, 59 );
        }
        super.onTimeChanged(view, hourOfDay, minute);
    }

    /**
     * Clamps into a valid time, so (25, -5) becomes 23:00; the hour is applied only when the
     * dialog is next attached.
     */
    public void setMaximumTime( int hour, int minute ) {
        if( hour < 0 ) {
            hour = 0;
        }

        if( hour > 23 ) {
            hour = 23;
        }

        if( minute < 0 ) {
            minute = 0;
        }

        if( minute > 59 ) {
            minute = 59;
        }

        this.maxHour = hour;
        this.maxMinute = minute;
    }

    /**
     * Clamps the same way; minHour bounds the hour wheel, and minMinute is used for the labels
     * only when the minimum hour is selected.
     */
    public void setMinimumTime( int hour, int minute ) {
        if( hour < 0 ) {
            hour = 0;
        }

        if( hour > 23 ) {
            hour = 23;
        }

        if( minute < 0 ) {
            minute = 0;
        }

        if( minute > 59 ) {
            minute = 59;
        }

        this.minHour = hour;
        this.minMinute = minute;
    }
}
