/*
 * Binds a calendar day item to a row with a single text view and shows the item's date as a short
 * weekday, day and month label. The row cannot be swiped and does nothing when selected or
 * cleared.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.CalendarDayItem;

import java.text.SimpleDateFormat;

public class CalendarDayItemView extends BaseItemView {
  public final Context mContext;

  public TextView text;

  public CalendarDayItemView(View itemView, Context ctx) {
    super(itemView,ctx);
    mContext = ctx;
    initFields(itemView);
  }

  private void initFields(View view) {
    text = (TextView) view.findViewById(R.id.calendar_day_item_text);
  }

  @Override
  public void init(BaseCalendarItem item) {
    CalendarDayItem newItem = (CalendarDayItem) item;
    // The formatter uses the device's default locale, so in English a date renders like "Mon 05
    // Mar". A new formatter is built on every bind.
    SimpleDateFormat sdf = new SimpleDateFormat("E dd MMM");
    text.setText(sdf.format(newItem.getDate()));
  }

  @Override
  public void onItemSelected() {

  }

  @Override
  public void onItemClear() {

  }

  @Override
  public boolean isSwipeable() {
    return false;
  }
}
