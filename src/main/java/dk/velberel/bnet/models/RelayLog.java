package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A relay log of a child, which the parent allows or refuses to pass on.
 */
public class RelayLog implements ListItem, Serializable {
    public int Id;
    public int UserId;
    public boolean Allow;

    @Override
    public int compareTo(Object o) {
        // Every relay log counts as equal, so a stable sort keeps their order.
        return 0;
    }

    @Override
    public Date getFrom() {
        // A relay log has no dates, so from and until are both null.
        return null;
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public ListItem.type getType() {
        return ListItem.type.RELAYLOG;
    }

    @Override
    public Date getUntil() {
        return null;
    }
}
