package dk.velberel.bnet.sharedmenu.dataobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * An absence of a child: Type is "Illness" or "DayOff".
 */
public class AbsenceData implements Serializable {
    /**
     * Serializable, so an absence can be put into an Intent or Bundle as is.
     */
    public String Type;
    public int UserId;
    public Date FirstAbsentDay;
    public Date LastAbsentDay;
    public String Comment;
    public String Cause;
}
