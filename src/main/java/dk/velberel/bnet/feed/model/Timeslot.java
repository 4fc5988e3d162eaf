package dk.velberel.bnet.feed.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A time of a parent conference, booked for a child when Occupied.
 */
public class Timeslot implements Serializable {
    public Date SlotStart;
    public Date SlotEnd;
    public boolean Occupied;
    /**
     * Only meaningful when Occupied is true: the child the slot is booked for.
     */
    public int ChildId;
}
