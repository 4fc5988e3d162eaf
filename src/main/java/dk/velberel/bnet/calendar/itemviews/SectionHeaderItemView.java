/*
 * Shows a section header row whose only content is the section item's header date, formatted as a
 * short weekday, day and month label. It reads the same text view id as the day row and can never
 * be swiped.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;

import java.text.SimpleDateFormat;

public class SectionHeaderItemView extends BaseItemView {
  public final Context mContext;

  public TextView text;

  public SectionHeaderItemView(View itemView, Context ctx) {
    super(itemView,ctx);
    mContext = ctx;
    initFields(itemView);
  }

  private void initFields(View view) {
    text = (TextView) view.findViewById(R.id.calendar_day_item_text);
  }

  @Override
  public void init(BaseCalendarItem item) {
    SectionCalendarItem newItem = (SectionCalendarItem) item;
    SimpleDateFormat sdf = new SimpleDateFormat("E dd MMM");
    // dateForHeader is formatted with the default locale, for example "Tue 12 Mar". The pattern
    // matches the day row, so headers and day rows use the same date format.
    text.setText(sdf.format(newItem.dateForHeader));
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
