package dk.velberel.bnet.models.nemplads;

import java.io.Serializable;

/**
 * A child of the user who can be signed up for day care.
 */
public class NemPladsChild implements Serializable {
    /**
     * Serializable, so the child can be passed in an Intent extra.
     */
    public int Id;
    public String Name;
}
