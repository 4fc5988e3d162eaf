package dk.velberel.bnet.models;

import java.util.Date;

/** General interface for the item types shown in a list **/
public interface ListItem extends Comparable {

    /**
     * One tag for each kind of row an implementing class can be.
     */
    enum type {
        ILLNESS, VACATION, DAILYMESSAGE, PLAYDATE, HOLIDAYPERIOD, RELAYLOG, CONTACT, QUESTIONAIRE, PAGER, TEXT, FILTERFIELD, VACATIONPERIOD
    }

    /**
     * Together with getUntil, this gives the span of the item.
     */
    Date getFrom();
    int getId();
    ListItem.type getType();
    Date getUntil();
}
