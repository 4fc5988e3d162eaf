/*
 * Mutable bean for a conference reply: a child id, a timeslot start and a flag for cancelling the
 * booking. The fields are public and keep their capitalized names, and the setters assign them
 * directly.
 */
package dk.velberel.bnet.models;

import java.util.Date;

public class ConferenceAnswer {
    public int ChildId;
    public boolean CancelBooking;
    public Date TimeslotStart;

    public int getChildId() {
        return ChildId;
    }

    public Date getTimeslotStart() {
        return TimeslotStart;
    }

    public boolean isCancelBooking() {
        return CancelBooking;
    }

    public void setCancelBooking(boolean cancelBooking) {
        CancelBooking = cancelBooking;
    }

    public void setChildId(int childId) {
        ChildId = childId;
    }

    public void setTimeslotStart(Date timeslotStart) {
        TimeslotStart = timeslotStart;
    }
}
