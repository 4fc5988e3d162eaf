package dk.velberel.bnet.calendar.interfaces;

import java.util.Date;
import java.util.List;

/**
 * Told by the date pager when a day is tapped and when the dates of the first page are known.
 */
public interface DateSelectedListener {

    void dateSelected(Date date);

    /**
     * Receives every date shown on the pager's first page.
     */
    void datesLoaded(List<Date> dates);
}
