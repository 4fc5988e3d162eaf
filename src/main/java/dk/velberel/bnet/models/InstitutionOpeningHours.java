/*
 * Holds an institution's weekly opening hours as "HH:mm:ss" strings, one pair per day, and turns
 * them into hour and minute pairs. getBusinessHours picks a day's two strings by Calendar weekday
 * and parses them through addHours. getLegalHoursWithinBusinessHours uses that result to clamp a
 * moment into its day's opening window, or, when no moment is given, to return the opening time on
 * a fallback day. Monday to Friday start at the defaults, while Saturday and Sunday start null,
 * which counts as closed.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.api.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InstitutionOpeningHours {
    /**
     * Only the first two colon-separated parts are ever parsed, so the seconds in these strings
     * have no effect.
     */
    public final String defaultOpen = "07:00:00";
    public final String defaultClose = "17:00:00";

    public String MondayOpen = defaultOpen;
    public String MondayClose = defaultClose;

    public String TuesdayOpen = defaultOpen;
    public String TuesdayClose = defaultClose;

    public String WednesdayOpen = defaultOpen;
    public String WednesdayClose = defaultClose;

    public String ThursdayOpen = defaultOpen;
    public String ThursdayClose = defaultClose;

    public String FridayOpen = defaultOpen;
    public String FridayClose = defaultClose;

    /**
     * When both strings are null, getBusinessHours returns null for this day unless they are set.
     */
    public String SaturdayOpen;
    public String SaturdayClose;

    public String SundayOpen;
    public String SundayClose;

    public class TimeStamp {
        public int hour;
        public int minute;

        @Override
        public String toString() {
            // Only minutes are zero-padded: hour 7 and minute 5 give "7:05", and hour 17 and
            // minute 30 give "17:30".
            String minuteString;
            if (minute < 10) {
                minuteString = "0"+minute;
            } else {
                minuteString = minute+"";
            }
            return hour+":"+minuteString;
        }
    }

    public class BusinessHours {
        public TimeStamp open;
        public TimeStamp close;
    }

    /**
     * Fills whichever side is non-null and leaves the other side of result null. "07:30:00" splits
     * into [07, 30, 00], giving hour 7 and minute 30. parseInt throws NumberFormatException on a
     * non-numeric part, and a string without a colon gives an index error.
     */
    private void addHours(String open, String close, BusinessHours result) {
        if (open != null) {
            String[] hms = open.split(":");
            result.open = new TimeStamp();
            result.open.hour = Integer.parseInt(hms[0]);
            result.open.minute = Integer.parseInt(hms[1]);
        }
        if (close != null) {
            String[] hms = close.split(":");
            result.close = new TimeStamp();
            result.close.hour = Integer.parseInt(hms[0]);
            result.close.minute = Integer.parseInt(hms[1]);
        }
    }

    /**
     * weekday is a Calendar.DAY_OF_WEEK value; returns null for a day without opening hours
     */
    public BusinessHours getBusinessHours(int weekday) {
        // A fresh BusinessHours is built on each call, so callers can change the result without
        // touching this object.
        BusinessHours hours = new BusinessHours();
        // weekday uses Calendar's numbering, from SUNDAY as 1 to SATURDAY as 7; any other number
        // hits the default and returns null.
        switch (weekday) {
            case Calendar.MONDAY:
                // Returns null only when both strings are null; with just one set, the result has
                // the other side left null. The same check repeats for each day below.
                if (this.MondayOpen == null && this.MondayClose == null) return null;
                addHours(this.MondayOpen, this.MondayClose, hours);
                break;
            case Calendar.TUESDAY:
                if (this.TuesdayOpen == null && this.TuesdayClose == null) return null;
                addHours(this.TuesdayOpen, this.TuesdayClose, hours);
                break;
            case Calendar.WEDNESDAY:
                if (this.WednesdayOpen == null && this.WednesdayClose == null) return null;
                addHours(this.WednesdayOpen, this.WednesdayClose, hours);
                break;
            case Calendar.THURSDAY:
                if (this.ThursdayOpen == null && this.ThursdayClose == null) return null;
                addHours(this.ThursdayOpen, this.ThursdayClose, hours);
                break;
            case Calendar.FRIDAY:
                if (this.FridayOpen == null && this.FridayClose == null) return null;
                addHours(this.FridayOpen, this.FridayClose, hours);
                break;
            case Calendar.SATURDAY:
                if (this.SaturdayOpen == null && this.SaturdayClose == null) return null;
                addHours(this.SaturdayOpen, this.SaturdayClose, hours);
                break;
            case Calendar.SUNDAY:
                if (this.SundayOpen == null && this.SundayClose == null) return null;
                addHours(this.SundayOpen, this.SundayClose, hours);
                break;
            default:
                return null;
        }
        return hours;
    }

    /**
     * If datetime is null, returns the opening hour on the day of dateFallback.
     * Otherwise datetime is moved into the business hours of its day.
     * **/
    public Date getLegalHoursWithinBusinessHours(Date datetime, Date dateFallback) {
        BusinessHours hours;
        if (datetime == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            new StringBuilder("datetime == null: ").append(format.format(dateFallback)).toString();
            // Only the locale is passed, so the default time zone applies. The date, seconds and
            // milliseconds of dateFallback stay and only the hour and minute change: a Monday at
            // 14:20:10 with the default hours becomes Monday 07:00:10.
            Calendar cal = Calendar.getInstance(Config.locale);
            cal.setTime(dateFallback);
            hours = this.getBusinessHours(cal.get(Calendar.DAY_OF_WEEK));
            // A closed fallback day has no opening time to give.
            if (hours == null) return null;
            cal.set(Calendar.HOUR_OF_DAY, hours.open.hour);
            cal.set(Calendar.MINUTE, hours.open.minute);
            return cal.getTime();
        }

        // A datetime that falls on a closed day gives null, as there are no hours to move it into.
        Calendar cal = Calendar.getInstance(Config.locale);
        cal.setTime(datetime);
        hours = this.getBusinessHours(cal.get(Calendar.DAY_OF_WEEK));
        if (hours == null) return null;
        // The clamped value is built on a second Calendar holding the same instant, which leaves
        // cal and the passed datetime unchanged.
        Calendar cal2 = Calendar.getInstance(Config.locale);
        cal2.setTime(cal.getTime());

        // Compares by hour, then by minute, and ignores seconds. With hours of 07:00 to 17:00,
        // 06:45 becomes 07:00 on the same date.
        if (cal.get(Calendar.HOUR_OF_DAY) < hours.open.hour ||
                (cal.get(Calendar.HOUR_OF_DAY) == hours.open.hour && cal.get(Calendar.MINUTE) < hours.open.minute)) {
            cal2.set(Calendar.HOUR_OF_DAY, hours.open.hour);
            cal2.set(Calendar.MINUTE, hours.open.minute);
            return cal2.getTime();
        } else if (cal.get(Calendar.HOUR_OF_DAY) > hours.close.hour ||
                (cal.get(Calendar.HOUR_OF_DAY) == hours.close.hour && cal.get(Calendar.MINUTE) > hours.close.minute)) {
            // A time past closing, such as 17:30 with a 17:00 close, is set back to 17:00. 17:00
            // with any seconds counts as inside, since only minutes beyond close.minute reach this
            // branch.
            cal2.set(Calendar.HOUR_OF_DAY, hours.close.hour);
            cal2.set(Calendar.MINUTE, hours.close.minute);
            return cal2.getTime();
        } else {
            // Inside the window the same Date object is returned, not a copy.
            return datetime;
        }
    }
}
