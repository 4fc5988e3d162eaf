/*
 * Shows a file attachment row with its name. Tapping the row opens a download dialog, and
 * confirming it calls setupDownload, which hands a BaseAttachment and a URL to
 * FileAttachmentDownloadManager. init creates the manager, looks up the views and installs the
 * click listener before setting the name. It right-aligns the row when isMe is true.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.contactbook.models.ContactBookMessageAttachment;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

public class ContactBookMessageFileView extends RelativeLayout {

    public LinearLayout mFileContainer;
    public TextView mFileName;
    public Button mDownloadButton;
    /**
     * Created in init before the click listener exists, so setupDownload can never run against a
     * null manager.
     */
    public FileAttachmentDownloadManager attachmentManager;

    public ContactBookMessageFileView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_contact_book_file, this);
    }

    public ContactBookMessageFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.list_item_contact_book_file, this);
    }

    private void initDownload() {

        // The dialog title is the text currently shown in mFileName, read at click time.
        mFileContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the download callback is implemented; setupDownload runs when the dialog
                // reports a download click.
                ViewUtils.createAndShowFileDownloadDialog(getContext(), mFileName.getText().toString(),
                        "File size: 0.1 MB", new ViewUtils.FileDownloadDialogResponds() {
                            @Override
                            public void onDownloadClick() {
                                setupDownload();
                            }
                        });
            }
        });
    }

    private void initVariables () {
        mFileName = findViewById(R.id.contact_book_file_name);
        mDownloadButton = findViewById(R.id.button_contact_book_file_download);
        mFileContainer = findViewById(R.id.layout_contact_book_file_message);
    }

    private void setupDownload() {
        BaseAttachment attachment = new BaseAttachment();
        attachment.FileName = "Test file";
        attachment.Title = "Testington";
        attachmentManager.downloadFileAndLaunch(attachment, "https://calibre-ebook.com/downloads/demos/demo.docx");
    }

    /**
     * Order matters: the manager must exist before the listener can reach setupDownload, and the
     * views must be found before initDownload and setText use them.
     */
    public void init(ContactBookMessageAttachment attachment, boolean isMe) {
        attachmentManager = new FileAttachmentDownloadManager(getContext());
        initVariables();
        initDownload();
        mFileName.setText(attachment.getFileName());
        if (isMe) {
            // The cast assumes the container's parent is a RelativeLayout; the rule is added to
            // the existing params object.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mFileContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }
}
