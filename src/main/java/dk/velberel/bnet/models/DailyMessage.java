package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * A message to the institution about a child on one day.
 */
public class DailyMessage implements ListItem, Serializable {
    public java.util.Date Date;
    public String Message;
    public int UserId;

    /**
     * Orders by day.
     */
    @Override
    public int compareTo(Object o) {
        // Compares with any ListItem's start date, so daily messages sort among the other list
        // entries.
        return Date.compareTo(((ListItem) o).getFrom());
    }

    @Override
    public java.util.Date getFrom() {
        return Date;
    }

    @Override
    public int getId() {
        return UserId;
    }

    @Override
    public ListItem.type getType() {
        return ListItem.type.DAILYMESSAGE;
    }

    @Override
    public java.util.Date getUntil() {
        // A message covers one day, so its start and end are the same date.
        return Date;
    }
}
