/*
 * One entry of an overview item: the user id, a timestamp kept as raw text and the kind of entry.
 */
package dk.velberel.bnet.feed.model;

/**
 * Subtype for any Overview object
 */

public class OverviewSubType {

    public int UserId;
    public String Timestamp;
    public OverviewType Type;

    public enum OverviewType {
        NemTjekIndEntry,
        SleepRegistration,
        HealthStatus
    }

}
