/*
 * Shows a contact-book image attachment as a clickable thumbnail. init requests a 300-size
 * thumbnail URL for the attachment through the shared Volley image loader and right-aligns the
 * card when isMe is true. initFromBitmap instead shows a local bitmap and always right-aligns.
 * Both look up the child views before installing the click listener. On click, the listener builds
 * one MediaItem with a 1024-size URL, saves the one-item list under the "miniGalleryWrite"
 * preference key, and starts MiniGalleryActivity at index 0.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.CustomNetworkImageView;
import dk.velberel.bnet.contactbook.models.ContactBookMessageAttachment;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Date;

public class ContactBookImageView extends RelativeLayout {

    public CardView mCardView;
    public CustomNetworkImageView mAttachmentImage;

    /**
     * Created once per view, after the RelativeLayout constructor has set the context, and used to
     * build both the 300 and the 1024 size attachment URLs.
     */
    public VolleyFeedHandles vfh = new VolleyFeedHandles(getContext());
    /**
     * Set only by init; it stays null after initFromBitmap, which is why the click listener checks
     * it.
     */
    public ContactBookMessageAttachment mAttachment;

    public MediaItem mMediaItem;

    public ContactBookImageView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_contact_book_image, this);

    }

    public ContactBookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.list_item_contact_book_image, this);
    }


    /**
     * The listener reads mAttachment at click time; a view filled by initFromBitmap has a null
     * attachment, so the click does nothing there.
     */
    private void initGalleryActivity() {
        // Set an onClick listener on the thumbnail.
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAttachment == null) {
                    return;
                }
                MediaItem singleMediaItem = populateMediaItem(mAttachment);
                ArrayList<MediaItem> mediaItems = new ArrayList<>();
                mediaItems.add(singleMediaItem);

                Intent galleryIntent = new Intent(getContext(), MiniGalleryActivity.class);
                // The list is stored in preferences under "miniGalleryWrite" rather than put in
                // the Intent; only the index and the dots flag travel as extras.
                PrefUtils.saveSerializeable(getContext(), "miniGalleryWrite", mediaItems);

                // With a one-item list this index is always 0.
                galleryIntent.putExtra("index", mediaItems.indexOf(singleMediaItem));
                galleryIntent.putExtra("showDots", false);

                String position = "total position: " + mediaItems.indexOf(singleMediaItem);
                // Starting the gallery after offloading the MediaItems.
                getContext().startActivity(galleryIntent);
            }
        });
    }

    /**
     * Fills the gallery item with fixed metadata: an empty description, file size 1, the current
     * time as upload date, and the file name as both name and title.
     */
    private MediaItem populateMediaItem(ContactBookMessageAttachment attachment) {
        MediaItem item = new MediaItem();
        item.setDescription("");
        item.setFileName(attachment.getFileName());
        item.setFileSize(1L);

        // Using the same code as below to fetch the full size image url.
        item.setImageUrl(vfh.getContactBookAttachmentUrl(attachment.getId(), 1024));
        item.setUploadDate(new Date());
        item.setType(MediaItem.MediaType.Image);
        item.setTitle(attachment.getFileName());

        return item;
    }

    /**
     * Binds a server attachment: it stores the attachment for the click listener, looks up the
     * views, installs the listener and requests the thumbnail.
     */
    public void init (ContactBookMessageAttachment attachment, boolean isMe) {

        this.mAttachment = attachment;
        initVariables();

        initGalleryActivity();

        String id = "";
        if (attachment.getFilePath() != null) {
            id = attachment.getFilePath();
        }
        // The list shows the 300-size URL, while the gallery item built on click uses 1024.
        mAttachmentImage.setImageUrl(vfh.getContactBookAttachmentUrl(attachment.getId(), 300), VolleySingleton.getInstance().getImageLoader());
        if (isMe) {
            // Changes the card's existing layout params in place; when isMe is false no rule is
            // added, so the card keeps whatever alignment the layout gives it.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mCardView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    /**
     * Shows a bitmap already in memory with no attachment bound, so clicks return early; the card
     * is right-aligned in every case.
     */
    public void initFromBitmap(Bitmap bitmap) {
        initVariables();
        initGalleryActivity();

        mAttachmentImage.setLocalImageBitmap(bitmap);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    public void initVariables() {
        mAttachmentImage = findViewById(R.id.contact_book_image_thumbnail);
        mCardView = findViewById(R.id.card_contact_book_message);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
}
