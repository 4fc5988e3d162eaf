/*
 * Binds calendar rows that combine an icon, start and end times, a title and recipient profile
 * pictures. The constructor resolves all six views once. A subclass's init picks the icon and the
 * text and passes them, with the item's dates, to setupView. setupView sets the icon, then both
 * times with a placeholder fallback, then the title and the pictures. Coloring the divider is left
 * to the subclass.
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
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.Date;
import java.util.List;

public abstract class ItemViewwithDateIconTitle extends BaseItemView {
    public final Context mContext;

    public TextView startTime;
    public TextView endTime;
    public TextView txtTitle;

    public LinearLayout divider;
    public LinearLayout pictureHolder;

    public ImageView imgIcon;

    public ItemViewwithDateIconTitle(View itemView, Context ctx) {
        super(itemView,ctx);
        mContext = ctx;
        initFields(itemView);
    }

    private void initFields(View view) {
        startTime = (TextView) view.findViewById(R.id.calendar_item_start);
        endTime = (TextView) view.findViewById(R.id.calendar_item_end);
        txtTitle = (TextView) view.findViewById(R.id.calendar_item_text);
        divider = (LinearLayout) view.findViewById(R.id.calendar_item_divider);
        pictureHolder = (LinearLayout) view.findViewById(R.id.calendar_item_pictureholder);
        imgIcon = (ImageView) view.findViewById(R.id.calendar_item_row_icon);
    }

    public void setupView(int imgResourceId, Date start, Date end, String title, List<CalendarRecipient> pictures) {

        // Every bind overwrites the icon, times, title and pictures, which lets a recycled holder
        // show a new item with nothing left over.
        imgIcon.setImageResource(imgResourceId);

        String startTimeText = DateUtil.datePickerDateString(start, "HH:mm");
        String endTimeText = DateUtil.datePickerDateString(end, "HH:mm");

        // show placeholder if empty
        if(endTimeText==null || endTimeText.isEmpty()) {
            endTime.setText("- -:- -");
        }else {
            endTime.setText(endTimeText);
        }

        // A null or empty formatted start time shows the same "- -:- -" placeholder as the end
        // time.
        if(startTimeText==null ||startTimeText.isEmpty()) {
            startTime.setText("- -:- -");
        }else {
            startTime.setText(startTimeText);
        }

        txtTitle.setText(title);
        addPictures(pictures);

    }

    private void addPictures(List<CalendarRecipient> pictures) {
        int sizeInDp = 25;
        int sizeInPx = ViewUtils.dpToPx(sizeInDp, mContext);

        // Old pictures are removed first so a recycled row does not pile up images from earlier
        // binds.
        pictureHolder.removeAllViews();
        for (CalendarRecipient recipient : pictures) {
            // HideFromOverview is a nullable Boolean; null is treated as visible, and only true
            // skips the recipient.
            if(recipient.HideFromOverview != null && recipient.HideFromOverview == true){
                continue;
            }

            RoundedNetworkImageView imageView = new RoundedNetworkImageView(mContext);
            imageView.setImageUrl(recipient.ProfileImageUrl, VolleySingleton.getInstance().getImageLoader());
            // Each image is a 25 dp square converted to pixels, with layout weight 1, so the
            // images divide the holder's spare width equally.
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
