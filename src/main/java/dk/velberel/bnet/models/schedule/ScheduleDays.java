package dk.velberel.bnet.models.schedule;

import android.content.Context;

import dk.velberel.bnet.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A day of a child's attendance plan: when it comes and how it goes home. DayOfWeek is "0" for
 * Sunday to "6" for Saturday; times are "HH:mm[:ss]". ProxyId 0 means the person named in
 * Alternate picks the child up.
 */
public class ScheduleDays implements Serializable {

    public enum PickupType {
        Pickup,
        Bus,
        CanLeaveBy,
        MustLeaveBy,
        None
    }

    public String Arrives;
    public String Departs;
    public String Comment;
    public String DayOfWeek;
    public int ProxyId;
    public String Alternate;
    public PickupType Type;

    public ScheduleDays() {
    }

    /**
     * The day takes the given type; normalType, the type of the plan it replaces, is not kept.
     */
    public ScheduleDays(String arrives, String comment, String dayOfWeek, String departs, int proxyId, PickupType normalType, PickupType type) {
        Arrives = arrives;
        Comment = comment;
        DayOfWeek = dayOfWeek;
        Departs = departs;
        ProxyId = proxyId;
        // normalType is dropped and Alternate stays null; set Alternate afterwards if it is
        // needed.
        Type = type;
    }

    /**
     * The text for how the child goes home, with %s for the time.
     */
    public String getTypeString(Context context) {
        // Switching on a null Type throws a NullPointerException.
        switch (Type) {
            case Bus:
                return context.getString(R.string.schedule_days_type_bus);
            case CanLeaveBy:
                return context.getString(R.string.schedule_days_type_can_leave_by);
            case MustLeaveBy:
                return context.getString(R.string.schedule_days_type_must_leave_by);
            case None:
                return context.getString(R.string.schedule_days_type_none);
            // Pickup, and any value not listed above, gets the pick-up text.
            default:
                return context.getString(R.string.schedule_days_type_pickup);
        }
    }

    /**
     * Today at the given "HH:mm[:ss]" time.
     */
    public Date getTime(String time) {
        // Only hours and minutes are read and seconds are set to zero, so "07:30:15" gives
        // 07:30:00 today.
        String[] parts = time.split(":");
        // Starts from now, so the date is today in the device's time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
