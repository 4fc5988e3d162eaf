package dk.velberel.bnet.models;

import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;

import java.util.Date;

/**
 * An illness of a child, as sent by the server.
 */
public class Illness extends AbsenceData implements ListItem {
    public int Id;

    /**
     * Orders by first absent day.
     */
    @Override
    public int compareTo(Object o) {
        // Compares with any ListItem's start date, so illnesses sort among the other list entries.
        return FirstAbsentDay.compareTo(((ListItem) o).getFrom());
    }

    @Override
    public Date getFrom() {
        return FirstAbsentDay;
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public ListItem.type getType() {
        return ListItem.type.ILLNESS;
    }

    @Override
    public Date getUntil() {
        // The end is the last absent day, so one illness can span several days.
        return LastAbsentDay;
    }
}
