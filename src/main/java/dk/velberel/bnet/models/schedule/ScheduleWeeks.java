package dk.velberel.bnet.models.schedule;

import java.io.Serializable;

/**
 * A week of a rolling attendance plan; the weeks repeat in SortOrder.
 */
public class ScheduleWeeks implements Serializable, Comparable<ScheduleWeeks> {
    public int Id;
    public String Title;
    public int SortOrder;
    /** The sort order before the parent started moving weeks. */
    public int OldSortOrder;
    public ScheduleDays[] Days;

    /**
     * The day with the given day of week, 0 being Sunday, or null.
     */
    public ScheduleDays getDay(int dayOfWeek) {
        for (ScheduleDays day : Days) {
            // DayOfWeek is text, so the number is turned into a string to compare, e.g. 1 to "1"
            // for Monday.
            if (String.valueOf(dayOfWeek).equals(day.DayOfWeek)) {
                return day;
            }
        }
        return null;
    }

    @Override
    public int compareTo(ScheduleWeeks other) {
        // Lower SortOrder first: a week with 1 comes before one with 2.
        return SortOrder - other.SortOrder;
    }
}
