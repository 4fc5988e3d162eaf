/*
 * Fills an icon-and-title calendar row for a daily message with a fixed icon, the item's title and
 * its recipients.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

/**
 * Calendar row for a daily message: an icon, its title and children.
 */
public class DailyMessageItemView extends ItemViewWithIconTitle {

    public DailyMessageItemView(View itemView, Context ctx) {
        super(itemView, ctx);
    }

    @Override
    public void init(BaseCalendarItem item) {
        // The message text is not passed on; only the title and recipients reach setupView.
        setupView(R.drawable.calendar_filter_icon_dailymessage, item.title, item.recipients);
    }
}
