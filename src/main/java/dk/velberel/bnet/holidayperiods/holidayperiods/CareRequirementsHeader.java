/*
 * Represents a week row starting at the given Calendar and remembers the spinner position chosen
 * for that week. getCalendar returns the stored instance itself, so a caller that changes it
 * changes the header.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import dk.velberel.bnet.api.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CareRequirementsHeader implements ICareRequirementsItem {
    public final Calendar mTime;
    /**
     * -1 means no choice yet, and the header view then leaves the spinner on its default.
     */
    public int selectedIndex = -1;

    public CareRequirementsHeader(Calendar startOftheWeek) {
        mTime = startOftheWeek;
    }

    @Override
    public type getType() {
        return type.HEADER;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Ends six days after the start, and the month appears only on the end date: a week starting 3
     * Mar gives "03. - 09. Mar".
     */
    public String getDateRange(){
        Calendar endOftheWeek = Calendar.getInstance(Config.locale);
        endOftheWeek.setTime(mTime.getTime());
        endOftheWeek.add(Calendar.DAY_OF_YEAR, 6);

        SimpleDateFormat nullFormatted = new SimpleDateFormat("dd.' - '");
        SimpleDateFormat stringFormat = new SimpleDateFormat("dd. MMM");

        return nullFormatted.format(mTime.getTime())+stringFormat.format(endOftheWeek.getTime());
    }

    public String getWeekNumber() {
        return String.valueOf(mTime.get(Calendar.WEEK_OF_YEAR));
    }

    public Calendar getCalendar() {
        return mTime;
    }
}
