/*
 * Holds one day's care requirement: its date, chosen From/To times, default times and type, read
 * and written by Gson under the JSON names "Date" and "Type". getType marks it as a DAY row, which
 * sets it apart from week headers in the same list.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.api.Config;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class CareRequirements implements Serializable, ICareRequirementsItem {
    @SerializedName("Date")
    public Date date;
    public Date From;
    public Date To;
    @SerializedName("Type")
    public PeriodType holidayType;
    public Date DefaultFrom;
    public Date DefaultTo;
    public int Id;

    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance(Config.locale);
        c.setTime(this.date);
        return c;
    }

    @Override
    public type getType() {
        return type.DAY;
    }

    public enum PeriodType {
        Require,
        Vacation,
        Closed,
        NoReply
    }

    /**
     * Compares only the calendar year and day of year, so time of day is ignored: 08:00 and 17:00
     * on the same date count as equal.
     */
    public boolean isEqual(CareRequirements cr){
        Boolean isSameYear = cr.getCalendar().get(Calendar.YEAR) == this.getCalendar().get(Calendar.YEAR);
        Boolean isSameDayOfTheYear = cr.getCalendar().get(Calendar.DAY_OF_YEAR) == this.getCalendar().get(Calendar.DAY_OF_YEAR);
        return isSameYear && isSameDayOfTheYear ? true : false;
    }
}
