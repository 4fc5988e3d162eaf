/*
 * Serializable plain data holder for one pickup override, with leave and arrive times, comment,
 * proxy id, alternate text, weekday, pickup type, bus name and id.
 */
package dk.velberel.bnet.pickup.dataobjects;

import dk.velberel.bnet.models.schedule.ScheduleDays;

import java.io.Serializable;
import java.util.Date;

public class PickupOverride implements Serializable {
    public Date Leave;
    public Date Arrive;
    public String Comment;
    public int ProxyId;
    public String Alternate;
    public int DayOfTheWeek;
    public ScheduleDays.PickupType Type;
    public String BusName;
    public int Id;
}
