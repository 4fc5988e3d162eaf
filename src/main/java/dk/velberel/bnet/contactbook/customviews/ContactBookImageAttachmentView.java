/*
 * Shows a local image file as an attachment thumbnail with a remove icon. init(path) decodes the
 * file, passes the bitmap to BitmapHelper with 512 as both target sizes, keeps the result in
 * mBitmap for getAttachmentBitmap, and shows it center-cropped. The remove icon's click handler
 * comes from the caller through removeImageAttachmentView, which needs init or initVariables to
 * have run first so the icon reference is set.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.imagemanipulation.BitmapHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ContactBookImageAttachmentView extends RelativeLayout {

    /**
     * Target width and height handed to BitmapHelper when the decoded bitmap is scaled and
     * cropped.
     */
    public static final int MAX_WIDTH_HEIGHT = 512;

    public ImageView mAttachmentImage;
    public ImageView mRemoveImageIcon;

    public Bitmap mBitmap;

    public ContactBookImageAttachmentView(Context context) {
        super(context);
        inflate(context, R.layout.contactbook_attachment_item_image, this);
    }

    public ContactBookImageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.contactbook_attachment_item_image, this);
    }

    public Bitmap getAttachmentBitmap() {
        return mBitmap;
    }

    public void init(String path) {
        // Looks up the child views first, because the lines after the try block use
        // mAttachmentImage.
        initVariables();

        // Reset so that if the file cannot be opened, mBitmap stays null and the image view is
        // given null rather than an earlier bitmap.
        mBitmap = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            mBitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The stream is closed before scaling, since scaling works only on the decoded bitmap.
            mBitmap = BitmapHelper.getScaledAndCroppedBitmap(mBitmap, MAX_WIDTH_HEIGHT, MAX_WIDTH_HEIGHT);
        } catch (FileNotFoundException e) {
            // Errors are only printed, and the method still goes on to the display steps below
            // with whatever mBitmap holds.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mAttachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAttachmentImage.setImageBitmap(mBitmap);
    }

    public void initVariables() {
        mAttachmentImage = findViewById(R.id.contactbook_attachment_image);
        mRemoveImageIcon = findViewById(R.id.contactbook_attachment_remove);
    }


    /**
     * Only registers the caller's listener on the remove icon and removes nothing itself;
     * mRemoveImageIcon must already be set by init or initVariables.
     */
    public void removeImageAttachmentView(OnClickListener onclick) {
        mRemoveImageIcon.setOnClickListener(onclick);
    }

    /**
     * Lets a caller implement only xClicked: the default onClick forwards every click to it, so an
     * instance can be passed straight to removeImageAttachmentView.
     */
    public interface OnXClickListener extends OnClickListener {
        void xClicked(View view);

        default void onClick(View view) { xClicked(view); }
    }
}
