/*
 * Holds the views of one mail row and fills them from a PostMessage. The constructor finds the
 * child views and gives the positive swipe background the icon and colour the adapter chose. It
 * also saves the layout's original "from" label so init can restore it on a reused row. The
 * IDualTouch getters let the touch callback slide the main container and show one background at a
 * time. onItemClear and resetView return the row to rest after a swipe.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;

public class PostMessageView extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, IDualTouch {

    public final TextView content;
    public final TextView date;
    public final TextView sender;
    public final TextView fromLabel;
    public final TextView subject;
    public final ImageView attachmentIcon;
    public final ImageView readStatus;
    public final RelativeLayout positiveBackground;
    public final RelativeLayout negativeBackground;
    /**
     * Body previews are shortened only after this many characters.
     */
    public final int charLenght = 160;
    public RelativeLayout mainContainer;
    private final CharSequence fromLabelText;

    public PostMessageView(View itemView, int backgroundIcon, int backgroundColor) {
        super(itemView);
        this.content = itemView.findViewById(R.id.post_item_content);
        this.date = itemView.findViewById(R.id.post_item_date);
        this.sender = itemView.findViewById(R.id.post_item_sender);
        this.fromLabel = itemView.findViewById(R.id.post_item_from);
        // The layout's label text is kept because init replaces it for folder 1 and must put it
        // back when the holder is reused.
        this.fromLabelText = this.fromLabel.getText();
        this.subject = itemView.findViewById(R.id.post_item_subject);
        this.attachmentIcon = itemView.findViewById(R.id.post_item_attachment);
        this.readStatus = itemView.findViewById(R.id.post_item_read_status);
        this.positiveBackground = itemView.findViewById(R.id.post_item_positive_background);
        // backgroundColor and backgroundIcon are resource ids, not colour or image values.
        this.positiveBackground.setBackgroundResource(backgroundColor);
        ImageView icon = this.positiveBackground.findViewById(R.id.post_item_positive_background_image);
        icon.setImageResource(backgroundIcon);
        this.negativeBackground = itemView.findViewById(R.id.post_item_negative_background);
        this.mainContainer = itemView.findViewById(R.id.post_item_main_container);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return mainContainer;
    }

    @Override
    public void onItemSelected() {

    }


    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // Each call also hides the other background, so only one shows while the row moves.
        negativeBackground.setVisibility(View.VISIBLE);
        positiveBackground.setVisibility(View.GONE);
        return negativeBackground;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        positiveBackground.setVisibility(View.VISIBLE);
        negativeBackground.setVisibility(View.GONE);
        return positiveBackground;
    }

    public void init(PostMessage item, Context context) {
        // Folder 1 rows show the recipient under the "to" label. All other folders show the sender
        // under the original label.
        if (item.MailFolder != 1) {
            fromLabel.setText(fromLabelText);
            sender.setText(item.FromName);
        } else {
            fromLabel.setText(context.getResources().getString(R.string.nempost_to));
            sender.setText(item.ToName);
        }
        // The timestamp is shown as day/month/year, for example 05/03/2021.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        date.setText(formatter.format(item.TimeStamp));
        subject.setText(item.Subject);

        // cut long bodies at the first space after the limit
        String bodyText = item.Body;
        // Example: for a 200-character body whose first space at or after index 160 is at 172, the
        // preview is the first 172 characters plus "...". With no such space, indexOf returns -1
        // and the full body stays.
        if (item.Body.length() > charLenght) {
            int spaceIndex = item.Body.indexOf(" ", charLenght);
            if (spaceIndex < item.Body.length() && spaceIndex > 0) {
                bodyText = item.Body.substring(0, spaceIndex) + "...";
            }
        }

        // The text passes through ViewUtils.replaceBrTags before display.
        content.setText(ViewUtils.replaceBrTags(bodyText));
        // The paperclip icon appears whenever AttachmentCount is anything other than zero.
        attachmentIcon.setVisibility(item.AttachmentCount == 0 ? View.GONE : View.VISIBLE);
        readStatus.setImageResource(item.MailOpened ? R.drawable.post_circle_read : R.drawable.post_circle_unread);
    }

    @Override
    public void onItemClear() {
        // Hides both backgrounds and moves the container back to the start once a swipe ends or is
        // released.
        negativeBackground.setVisibility(View.GONE);
        positiveBackground.setVisibility(View.GONE);
        mainContainer.setTranslationX(0);
    }

    public void resetView() {
        mainContainer.setTranslationX(0);
        // Sets both backgrounds back to the container's full width and height. This uses the
        // container's current measured size.
        positiveBackground.setLayoutParams(new RelativeLayout.LayoutParams(mainContainer.getWidth(), mainContainer.getHeight()));
        negativeBackground.setLayoutParams(new RelativeLayout.LayoutParams(mainContainer.getWidth(), mainContainer.getHeight()));
    }
}
