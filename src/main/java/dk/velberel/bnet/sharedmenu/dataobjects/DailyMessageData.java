package dk.velberel.bnet.sharedmenu.dataobjects;

import java.util.Date;

/**
 * Body of a daily message sent to the server; an empty Message deletes the day's message.
 */
public class DailyMessageData {
    public String Message;
    /**
     * The child the message is for; date picks the day it belongs to.
     */
    public int UserId;
    public Date date;
}
