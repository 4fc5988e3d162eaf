package dk.velberel.bnet.feed.model;

import java.io.Serializable;

/**
 * A parent's answer for one child to an activity.
 */
public class Replies implements Serializable {
    public int UserId;
    public boolean Attending;
    /**
     * Extra people besides the child; SubActivityView counts 1 plus this for each attending reply.
     */
    public int NumberOfPeople;
    public String Comment;
}
