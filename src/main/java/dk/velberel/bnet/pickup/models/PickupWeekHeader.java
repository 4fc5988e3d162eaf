/*
 * Header entry for one week in the pickup list, built from the week's start date and a name; the
 * day range and the week number are both derived from that date.
 */
package dk.velberel.bnet.pickup.models;

import dk.velberel.bnet.api.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PickupWeekHeader implements IPickupItem {
    public final Calendar mCalendar;
    public final String mName;
    public int currentChildId;

    public PickupWeekHeader(final Calendar date, final String name) {
        this.mCalendar = date;
        this.mName = name;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public int getCurrentChildId() {
        return currentChildId;
    }

    public void setCurrentChildId(int currentChildId) {
        this.currentChildId = currentChildId;
    }

    /**
     * The end date is six days after mCalendar, so mCalendar is expected to hold the week's first
     * day; e.g. a start on the 3rd gives "03. - 09. " plus the month abbreviation. Only the end
     * date shows a month, even when the week spans two months.
     */
    public String getDateRange() {
        Calendar sunday = Calendar.getInstance(Config.locale);
        sunday.setTime(mCalendar.getTime());
        sunday.add(Calendar.DAY_OF_YEAR, 6);

        SimpleDateFormat format = new SimpleDateFormat("dd.' - '");
        SimpleDateFormat format1 = new SimpleDateFormat("dd. MMM");
        return format.format(mCalendar.getTime()) + format1.format(sunday.getTime());
    }

    @Override
    public int getId() {
        return 0;
    }

    public String getName() {
        return mName;
    }

    @Override
    public type getType() {
        return type.HEADER;
    }

    /**
     * The week number follows mCalendar's own week rules, which depend on the locale it was
     * created with.
     */
    public String getWeekNumber() {
        return String.valueOf(mCalendar.get(Calendar.WEEK_OF_YEAR));
    }
}
