package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * A child or parent taking part in a playdate.
 */
public class PlaydatePerson implements Serializable {
    /**
     * Serializable, so it can be passed in an Intent extra or Bundle.
     */
    public int Id;
    public String Name;
}
