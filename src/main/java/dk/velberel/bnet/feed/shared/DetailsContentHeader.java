package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;

/**
 * A header content for details, which mainly means more feed content. An attachment button is present
 * that notifies the attached listener when clicked.
 */
public class DetailsContentHeader extends HeaderContentView {

    //region Properties
    public TextView secondHeader;
    public ImageView attachment;
    public AttachmentClickListener attachmentClickListener;
    /**
     * When true, the attachment icon is shown only if at least one attachment title is not a media
     * file.
     */
    public Boolean shouldFilterMediaFromAttachments = false;
    //endregion

    //region Constructors
    /**
     * Default constructor. Removes all views and reinflates
     * @param context a context
     */
    public DetailsContentHeader(Context context) {
        super(context);
        removeAllViews();
        inflate(context, R.layout.feed_details_header, this);
    }

    /**
     * Default constructor. Removes all views and reinflates
     * @param context a context
     * @param attrs attributes
     */
    public DetailsContentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeAllViews();
        inflate(context, R.layout.feed_details_header, this);
    }
    //endregion

    //region Overrides
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        secondHeader = (TextView)findViewById(R.id.feed_shared_content_second_header);
        attachment = (ImageView)findViewById(R.id.feed_shared_content_second_attachment);
    }

    /**
     * This overload sets no click listener on the attachment icon; the icon is only made visible
     * when the item has one or more attachments.
     */
    @Override
    public void initDetails(FeedItem item, Boolean shouldShowTranslation) {
        super.initDetails(item, shouldShowTranslation);
        secondHeader.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the icon's space in the layout when there is nothing to
        // show.
        attachment.setVisibility(INVISIBLE);
        if (item instanceof IAttachmentFeedItem) {
            attachment.setVisibility(((IAttachmentFeedItem) item).getAttachments() != null && ((IAttachmentFeedItem) item).getAttachments().length > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
    //endregion

    //region Publics
    /**
     * Initializes with the item. Registers an onCLickListener on the attachment icon
     * that calls the attachment listener.
     * @param item the item
     * @param attachmentClickListener a listener to send messages to upon receiving events.
     */
    public void initDetails(FeedItem item, final AttachmentClickListener attachmentClickListener, Boolean shouldShowTranslation) {
        super.initDetails(item, shouldShowTranslation);
        this.attachmentClickListener = attachmentClickListener;
        secondHeader.setVisibility(GONE);
        // The listener is added on every call and never removed, so repeated binds stack listeners
        // on the header's view tree observer.
        getHeaderView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Layout layout = getHeaderView().getLayout();
                if(layout != null){
                    int lines = layout.getLineCount();
                    if(lines > 0)
                        layout.getEllipsisCount(lines-1);
                }
            }
        });
        attachment.setVisibility(INVISIBLE);
        if (item instanceof IAttachmentFeedItem) {
            if (shouldFilterMediaFromAttachments) {
                // The models start the attachments as an empty array, so a missing key iterates nothing.
                FeedAttachment[] attachments = ((IAttachmentFeedItem) item).getAttachments();
                Boolean isAttachmentNonMedia = false;

                MediaUtil mediaUtil = new MediaUtil();
                // Any single non-media attachment is enough to show the icon; an empty array
                // leaves it GONE.
                for (FeedAttachment attachment : attachments) {
                    boolean isAttachmentMedia = mediaUtil.isFileMedia(attachment.Title);
                    if (!isAttachmentMedia)
                        isAttachmentNonMedia = true;
                }

                if (isAttachmentNonMedia) {
                    attachment.setVisibility(VISIBLE);
                } else {
                    // GONE here, unlike INVISIBLE in the unfiltered branch, so the icon's space
                    // collapses when every attachment is media.
                    attachment.setVisibility(GONE);
                }
            } else {
                attachment.setVisibility(((IAttachmentFeedItem) item).getAttachments() != null && ((IAttachmentFeedItem) item).getAttachments().length > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }

        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is captured at bind time, so the null check protects clicks on a
                // view that was bound without one.
                if(attachmentClickListener != null){
                    attachmentClickListener.onAttachmentClick();
                }
            }
        });
    }

    public void setSecondHeaderVisibility(int visible){
    }



    public interface AttachmentClickListener{
        void onAttachmentClick();
    }
    //endregion
}
