/*
 * Fills an icon-and-title calendar row for an absence, choosing the sickness icon for Illness and
 * the vacation icon for every other absence type.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.calendar.models.typeitems.AbsenceCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

/**
 * Calendar row for a child's absence: a sickness or vacation icon, its title and the child.
 */
public class AbsenceItemView extends ItemViewWithIconTitle {

    public AbsenceItemView(View itemView, Context ctx) {
        super(itemView, ctx);
    }

    @Override
    public void init(BaseCalendarItem item) {
        // The cast throws ClassCastException if init gets an item that Gson did not read as an
        // AbsenceCalendarItem.
        boolean illness = ((AbsenceCalendarItem) item).AbsenceType == CalendarAbsenceType.Illness;
        // A null AbsenceType is not Illness, so it gets the vacation icon.
        setupView(illness ? R.drawable.calendar_icon_sickness : R.drawable.calendar_icon_vacation, item.title, item.recipients);
    }
}
