/*
 * Models one day in the pickup list: the day's date, the person picking up and the day's schedule
 * entry, plus a second "normal" copy of each so an override can be undone. Arrive and depart times
 * are parsed from the schedule entry's hours:minutes text. The pickup time and the date strings
 * are formatted from the day's calendar instead. resetToNormal copies the normal fields back over
 * the current ones, so the normal fields need to be set first or the day ends up holding nulls.
 */
package dk.velberel.bnet.pickup.models;

import android.content.Context;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.GenericPickup;
import dk.velberel.bnet.models.schedule.ScheduleDays;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PickupDay implements IPickupItem, Serializable {

    /**
     * The current values are what the list shows; each normal* twin keeps the value that
     * resetToNormal restores.
     */
    public GenericPickup picker, normalPicker;
    public Calendar mCalendar, normalCalendar;
    public ScheduleDays scheduleDay, normalScheduleDay;
    /**
     * Set only through setOverride or the field itself; resetToNormal puts it back to false.
     */
    public boolean override = false;
    public int id = 0;
    public int position;
    public int userId = 0;

    public PickupDay() {

    }

    public PickupDay(final Calendar date) {
        this.mCalendar = date;
    }

    /**
     * The new day shares, not copies, the calendars, pickers and schedule entries of the given
     * one, so changing a Calendar on one changes it on the other; position is not carried over and
     * stays 0.
     */
    public static PickupDay clone(final PickupDay day) {
        PickupDay newDay = new PickupDay(day.getCalendar());
        newDay.setOverride(day.isOverride());
        newDay.setNormalCalendar(day.normalCalendar);
        newDay.setPicker(day.picker);
        newDay.setNormalPicker(day.normalPicker);
        newDay.setScheduleDay(day.scheduleDay);
        newDay.setNormalScheduleDay(day.normalScheduleDay);
        newDay.id = day.id;
        newDay.userId = day.userId;
        return newDay;
    }

    /**
     * Returns a Calendar for the current date with hour and minute taken from Arrives, e.g.
     * "07:45" gives hour 7 and minute 45, while seconds keep the current clock value. Returns null
     * with no entry or no Arrives text; text without a colon or with non-numbers throws.
     */
    public Calendar getArriveTime() {
        if (scheduleDay != null && scheduleDay.Arrives != null) {
            Calendar arriveTime = Calendar.getInstance(Config.locale);

            String[] arrive = scheduleDay.Arrives.split(":");
            arriveTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrive[0]));
            arriveTime.set(Calendar.MINUTE, Integer.parseInt(arrive[1]));

            return arriveTime;
        } else {
            return null;
        }
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public void setTime(Calendar date) {
        this.mCalendar = date;
    }

    public String getComment() {
        if (scheduleDay != null && scheduleDay.Comment != null) {
            return scheduleDay.Comment;
        } else {
            return "";
        }
    }

    /**
     * Throws NullPointerException for a day built with the no-argument constructor until a
     * calendar is set.
     */
    public Date getDate() {
        return getCalendar().getTime();
    }

    /**
     * Each call builds a formatter in the device default locale, not Config.locale; e.g. the fifth
     * of March formats as 05-03 followed by the four-digit year.
     */
    public String getDateString() {
        return new SimpleDateFormat("dd-MM-yyyy").format(mCalendar.getTime());
    }

    public String getDay() {
        return new SimpleDateFormat("EEEE").format(mCalendar.getTime());
    }

    /**
     * Same parsing and null cases as getArriveTime, but from Departs.
     */
    public Calendar getDepartTime() {
        if (scheduleDay != null && scheduleDay.Departs != null) {
            Calendar departTime = Calendar.getInstance(Config.locale);
            String[] depart = scheduleDay.Departs.split(":");
            departTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(depart[0]));
            departTime.set(Calendar.MINUTE, Integer.parseInt(depart[1]));

            return departTime;
        } else {
            return null;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMonthString() {
        return new SimpleDateFormat("dd MMM").format(mCalendar.getTime());
    }

    public GenericPickup getNormalPicker() {
        return normalPicker;
    }

    public void setNormalPicker(GenericPickup picker) {
        this.normalPicker = picker;
    }

    public ScheduleDays getNormalScheduleDay() {
        return normalScheduleDay;
    }

    public void setNormalScheduleDay(ScheduleDays normalScheduleDay) {
        this.normalScheduleDay = normalScheduleDay;
    }

    public GenericPickup getPicker() {
        return picker;
    }

    public void setPicker(GenericPickup picker) {
        this.picker = picker;
    }

    /**
     * The entry's type string is used as a format pattern, and the day's calendar time as HH:mm
     * fills its placeholder; empty when there is no entry or no type.
     */
    public String getPickupString(Context c) {
        if (scheduleDay != null && scheduleDay.Type != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            return String.format(scheduleDay.getTypeString(c), dateFormat.format(mCalendar.getTime()));
        } else {
            return "";
        }
    }

    /**
     * The time comes from mCalendar, not from Arrives or Departs; the schedule entry only decides
     * whether a time is shown at all.
     */
    public String getPickupTime() {
        if (scheduleDay != null && scheduleDay.Type != null) {
            return new SimpleDateFormat("HH:mm").format(mCalendar.getTime());
        } else {
            return "";
        }
    }

    /**
     * Falls back to Pickup only when there is no entry; an entry whose Type is null returns null.
     */
    public ScheduleDays.PickupType getPickupType() {
        if (scheduleDay != null) {
            return scheduleDay.Type;
        } else {
            return ScheduleDays.PickupType.Pickup;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ScheduleDays getScheduleDay() {
        return scheduleDay;
    }


    public void setNormalCalendar(Calendar normalCalendar) {
        this.normalCalendar = normalCalendar;
    }

    public void setScheduleDay(ScheduleDays scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    @Override
    public type getType() {
        return type.DAY;
    }

    /**
     * Always 0, so every item compares equal and a stable sort leaves the order unchanged.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    /**
     * After this the current and normal fields point to the same objects, so editing one set edits
     * the other.
     */
    public void resetToNormal() {
        this.scheduleDay = normalScheduleDay;
        this.mCalendar = normalCalendar;
        this.picker = normalPicker;
        this.override = false;
    }

    /**
     * Replaces the normal entry with a fresh empty ScheduleDays, so a later resetToNormal leaves a
     * default entry rather than null.
     */
    public void resetNormalScheduleDay() {
        normalScheduleDay = new ScheduleDays();
    }
}
