/*
 * Plain holder pairing a week title with its array of schedule days.
 */
package dk.velberel.bnet.pickup.models;

import dk.velberel.bnet.models.schedule.ScheduleDays;

public class PostPickupWeek {
    public String Title;
    public ScheduleDays[] Days;
}
