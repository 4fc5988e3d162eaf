package dk.velberel.bnet.utils.NBToolbox;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import dk.velberel.bnet.utils.LocaleUtils;

/**
 * Date arithmetic and formatting used by the calendar, pickup and form screens.
 */
public class DateUtil {

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Date addDays(int days, Date date) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addWeeks(int weeks, Date date) {
        return addDays(weeks * 7, date);
    }

    public static Date rollMonth(Date date, int months) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * The Monday of the date's week, at the start of the day.
     */
    public static Date getMondayInWeek(Date date) {
        Calendar calendar = startOfDay(date);
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return calendar.getTime();
    }

    public static Date firstDateInMonth(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date lastDateInMonth(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * The ISO week number (weeks start on Monday, week 1 holds the first Thursday).
     */
    public static String weekNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        calendar.setTime(date);
        return String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * The day as yyyy-MM-dd, the form the server takes and the calendar cache is keyed by.
     */
    public static String dayString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static String datePickerDateString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, LocaleUtils.getAppLocale()).format(date);
    }

    public static boolean isSameDay(Date first, Date second) {
        return dayString(first).equals(dayString(second));
    }

    public static boolean isSameYear(Date first, Date second) {
        return calendar(first).get(Calendar.YEAR) == calendar(second).get(Calendar.YEAR);
    }

    public static boolean isYesterday(Date date) {
        return isSameDay(addDays(-1, new Date()), date);
    }

    /**
     * Whole days from the date's day to today; 0 for today.
     */
    public static int daysAgo(Date date) {
        long millis = startOfDay(new Date()).getTimeInMillis() - startOfDay(date).getTimeInMillis();
        // Rounded, as a day across a daylight saving change is an hour short or long.
        return (int) Math.round(millis / 86400000.0);
    }

    /**
     * Compares only the time of day: negative when first is earlier, 0 when equal to the
     * minute, positive when later.
     */
    public static int compareTimes(Date first, Date second) {
        Calendar a = calendar(first);
        Calendar b = calendar(second);
        return (a.get(Calendar.HOUR_OF_DAY) * 60 + a.get(Calendar.MINUTE)) - (b.get(Calendar.HOUR_OF_DAY) * 60 + b.get(Calendar.MINUTE));
    }

    /**
     * True when the date's day lies from the day of from to the day of to, both included.
     */
    public static boolean isDateInInterval(Date date, Date from, Date to) {
        String day = dayString(date);
        return day.compareTo(dayString(from)) >= 0 && day.compareTo(dayString(to)) <= 0;
    }

    /**
     * A calendar at the start of the day; month is zero-based as in Calendar.
     */
    public static Calendar getSetCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * The date in the locale's own style (a DateFormat style such as DateFormat.MEDIUM).
     */
    public static String getDeviceLocaleFormattedDateString(int style, Locale locale, Calendar calendar) {
        return DateFormat.getDateInstance(style, locale).format(calendar.getTime());
    }

    public static String getFormattedDateStringFromDate(String pattern, Locale locale, Date date) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static String getFormattedDateStringFromCalendar(String pattern, Locale locale, Calendar calendar) {
        return getFormattedDateStringFromDate(pattern, locale, calendar.getTime());
    }
}
