package dk.velberel.bnet.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    /**
     * Formats the date with the pattern in the app's locale.
     */
    public static String getDateAsString(String pattern, Date date) {
        return new SimpleDateFormat(pattern, LocaleUtils.getAppLocale()).format(date);
    }

    /**
     * True when both calendars fall on the same day of the same year.
     */
    public static boolean areDatesSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
