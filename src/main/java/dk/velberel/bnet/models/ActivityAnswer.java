/*
 * Mutable bean holding one user's reply to an activity: whether they attend, a comment and a count
 * of additional attendees. The fields are public and also have getter and setter pairs, so callers
 * can use either route to read or change them.
 */
package dk.velberel.bnet.models;

public class ActivityAnswer {
    public boolean attending;
    public String comment;
    public int additionalAttendees;
    public int userId;

    public int getAdditionalAttendees() {
        return additionalAttendees;
    }

    public String getComment() {
        return comment;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isAttending() {
        return attending;
    }

    public void setAdditionalAttendees(int additionalAttendees) {
        this.additionalAttendees = additionalAttendees;
    }

    public void setAttending(boolean attending) {
        this.attending = attending;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
