package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

/**
 * Calendar row for a check-in or check-out: its start and end times, title and children.
 */
public class CheckinStatusItemView extends ItemViewWithDateTitle {

    public CheckinStatusItemView(View itemView, Context ctx) {
        super(itemView, ctx);
    }

    @Override
    public void init(BaseCalendarItem item) {
        // Shows the item's start and end as times. The type is not checked, so any
        // BaseCalendarItem is accepted.
        setupView(item.startDate, item.endDate, item.title, item.recipients);
    }
}
