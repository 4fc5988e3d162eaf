package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

/**
 * Calendar row for a day the institution is closed: an icon, its title and children.
 */
public class InstitutionHolidayItemView extends ItemViewWithIconTitle {

    public InstitutionHolidayItemView(View itemView, Context ctx) {
        super(itemView, ctx);
    }

    @Override
    public void init(BaseCalendarItem item) {
        // Uses the attendance closing-day drawable as its icon; title and recipients pass through
        // from the item unchanged.
        setupView(R.drawable.attendance_absence_closingday, item.title, item.recipients);
    }
}
