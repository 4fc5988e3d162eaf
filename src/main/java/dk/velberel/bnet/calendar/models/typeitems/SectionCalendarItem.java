package dk.velberel.bnet.calendar.models.typeitems;

import java.util.Date;

/**
 * The heading of a day in the week list; built in code.
 */
public class SectionCalendarItem extends BaseCalendarItem {
    public Date dateForHeader;

    @Override
    protected Date getSortDate() {
        return dateForHeader;
    }
}
