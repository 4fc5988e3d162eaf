package dk.velberel.bnet.Interfaces;

import dk.velberel.bnet.models.profile.Child;

/**
 * A screen that shows the data of one child, chosen for it before it opens.
 */
public interface ChildConsumer {
    /**
     * Receives the one child whose data the screen shows.
     */
    void setChild(Child child);
}
