/*
 * Binds calendar rows that show a start time, an end time, a title and a strip of recipient
 * profile pictures. The constructor looks up the row's views once. Subclasses implement init to
 * pull values from their item type and then call setupView, which writes the times, the title and
 * the pictures in that order. These rows can never be swiped and do nothing when selected or
 * cleared.
 */
package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;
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

public abstract class ItemViewWithDateTitle extends BaseItemView {
    public final Context mContext;

    public TextView startTime;
    public TextView endTime;
    public TextView txtTitle;

    public LinearLayout divider;
    public LinearLayout pictureHolder;

    public ItemViewWithDateTitle(View itemView, Context ctx) {
        super(itemView,ctx);
        mContext = ctx;
        initFields(itemView);
    }

    /**
     * Each lookup assumes the row layout contains these ids. The divider is not styled here; that
     * is left to subclasses.
     */
    private void initFields(View view) {
        startTime = (TextView) view.findViewById(R.id.calendar_item_start);
        endTime = (TextView) view.findViewById(R.id.calendar_item_end);
        txtTitle = (TextView) view.findViewById(R.id.calendar_item_text);
        divider = (LinearLayout) view.findViewById(R.id.calendar_item_divider);
        pictureHolder = (LinearLayout) view.findViewById(R.id.calendar_item_pictureholder);
    }

    public void setupView(Date start, Date end, String title, List<CalendarRecipient> pictures) {

        String startTimeText = DateUtil.datePickerDateString(start, "HH:mm");
        String endTimeText = DateUtil.datePickerDateString(end, "HH:mm");

        // show placeholder if empty
        if(endTimeText==null || endTimeText.isEmpty()) {
            endTime.setText("- -:- -");
        }else {
            endTime.setText(endTimeText);
        }

        // The start time gets the same placeholder check, and setText runs on both branches. A
        // null or empty formatted value therefore never leaves stale text from a recycled row.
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

        // Clearing first matters because holders are recycled; without it, pictures from the
        // previously bound item would stay next to the new ones.
        pictureHolder.removeAllViews();
        for (CalendarRecipient recipient : pictures) {
            // A null HideFromOverview counts as visible; only an explicit true skips the
            // recipient.
            if(recipient.HideFromOverview != null && recipient.HideFromOverview == true){
                continue;
            }

            RoundedNetworkImageView imageView = new RoundedNetworkImageView(mContext);
            imageView.setImageUrl(recipient.ProfileImageUrl, VolleySingleton.getInstance().getImageLoader());
            // Each picture is a square of 25 dp converted to pixels, with weight 1 so the pictures
            // share any spare width of the holder equally.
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
