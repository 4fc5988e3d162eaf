package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

/**
 * Calendar row for a playdate: its start and end times, title and children.
 */
public class PlaydateItemView extends ItemViewWithDateTitle {

    public PlaydateItemView(View itemView, Context ctx) {
        super(itemView, ctx);
    }

    @Override
    public void init(BaseCalendarItem item) {
        // Shows start and end as times. The item's type is not checked, so any BaseCalendarItem
        // fits.
        setupView(item.startDate, item.endDate, item.title, item.recipients);
    }
}
