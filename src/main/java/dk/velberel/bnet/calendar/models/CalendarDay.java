package dk.velberel.bnet.calendar.models;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

import java.util.Date;
import java.util.List;

/**
 * One day of the calendar with its items.
 */
public class CalendarDay {
    @SerializedName("Day")
    public Date day;
    /**
     * Entries are read through BaseCalendarItem's type factory, so they can be its subclasses.
     */
    @SerializedName("CalendarItems")
    public List<BaseCalendarItem> calendarItems;
}
