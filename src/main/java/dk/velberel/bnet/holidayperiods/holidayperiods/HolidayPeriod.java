package dk.velberel.bnet.holidayperiods.holidayperiods;

import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A holiday of the institution for which parents tell whether their child needs care.
 */
public class HolidayPeriod implements ListItem, Serializable {
    public int Id;
    public String Name;
    public Date HolidayStart;
    public Date HolidayEnd;
    public Date Deadline;
    public boolean IsComplete;
    /** The child the row is shown for. */
    public int relavantFor;
    /** The days of the holiday, each with the care the child needs. */
    public List<CareRequirements> Days;

    /**
     * Orders by start of the holiday.
     */
    @Override
    public int compareTo(Object o) {
        // The other item must be a ListItem, and both start dates must be set; comparing with a
        // null date throws.
        return HolidayStart.compareTo(((ListItem) o).getFrom());
    }

    @Override
    public Date getFrom() {
        return HolidayStart;
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public ListItem.type getType() {
        return ListItem.type.HOLIDAYPERIOD;
    }

    @Override
    public Date getUntil() {
        return HolidayEnd;
    }
}
