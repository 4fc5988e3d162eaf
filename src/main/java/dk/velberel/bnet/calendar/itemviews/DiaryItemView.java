package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

/**
 * Calendar row for a diary entry: an icon, its title and children.
 */
public class DiaryItemView extends ItemViewWithIconTitle {

    public DiaryItemView(View itemView, Context ctx) {
        super(itemView, ctx);
    }

    @Override
    public void init(BaseCalendarItem item) {
        // The icon is fixed for this row type; title and recipients come straight from the item,
        // unchecked.
        setupView(R.drawable.calendar_diary_icon, item.title, item.recipients);
    }
}
