/*
 * Binds calendar rows that show an icon, a title and recipient profile pictures, but no times.
 * Subclasses map their item to a drawable id and a text inside init and then call setupView. The
 * row can never be swiped.
 */
package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.calendar.models.CalendarRecipient;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public abstract class ItemViewWithIconTitle extends BaseItemView {
  public final Context ctx;

  public ImageView imgIcon;
  public TextView txtTitle;

  public LinearLayout divider;
  public LinearLayout pictureHolder;

  public ItemViewWithIconTitle(View itemView, Context context) {
    super(itemView, context);
    ctx = context;
    initFields(itemView);

  }

  private void initFields(View view) {
    imgIcon = (ImageView) view.findViewById(R.id.calendar_item_row_icon);
    txtTitle = (TextView) view.findViewById(R.id.calendar_item_text);
    divider = (LinearLayout) view.findViewById(R.id.calendar_item_divider);
    pictureHolder = (LinearLayout) view.findViewById(R.id.calendar_item_pictureholder);
  }

  /**
   * imgResourceId must be a drawable resource id. The icon, title and pictures are replaced on
   * every call, so a recycled holder keeps nothing from its previous item.
   */
  public void setupView(int imgResourceId, String title, List<CalendarRecipient> pictures) {

    imgIcon.setImageResource(imgResourceId);
    txtTitle.setText(title);
    addPictures(pictures);
  }

  private void addPictures(List<CalendarRecipient> pictures) {
    int sizeInDp = 25;
    int sizeInPx = ViewUtils.dpToPx(sizeInDp, ctx);

    // Removing the old children first keeps a recycled row from showing the previous item's
    // pictures.
    pictureHolder.removeAllViews();

    for (CalendarRecipient recipient : pictures) {
      // Only recipients whose HideFromOverview is exactly true are skipped; null means the
      // recipient is shown.
      if (recipient.HideFromOverview != null && recipient.HideFromOverview == true) {
        continue;
      }

      RoundedNetworkImageView imageView = new RoundedNetworkImageView(ctx);
      imageView.setImageUrl(recipient.ProfileImageUrl, VolleySingleton.getInstance().getImageLoader());
      // The square 25 dp pictures have weight 1, so they split any leftover width of the holder
      // evenly.
      LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(sizeInPx, sizeInPx, 1);
      imageView.setLayoutParams(param);
      pictureHolder.addView(imageView);
    }
  }

  public abstract void init(BaseCalendarItem item);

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
