/*
 * Shows one mail message passed in the "item" argument and lets the user delete, reply to,
 * forward, archive or restore it, and download its attachments. The view is inflated hidden, then
 * the reply address list is taken from the app cache or fetched, and only after that does
 * initComponents fill the fields, wire the buttons and show the view. Opening an unread message
 * sends a read request. Delete, archive and restore send a move or undo request and call the
 * activity's removeLastFragment once the server answers. The attachment index chosen in the dialog
 * is kept so the download can run again after a permission result.
 */
package dk.velberel.bnet.fragments.mail;

import common.util.debug.log.DebugLogger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.PostAttachment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class PostMessageDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Prefix for attachment downloads; setupDownload appends the attachment Id to it.
     */
    public static final String BASE_DOWNLOAD_URL = "https://mail.school.example/mailattachments?id=";
    public PostMessage postMessage;
    public TextView content;
    public TextView sender;
    public TextView receiver;
    public TextView dateHolder;
    public TextView subject;
    public ImageView attachmentButton;
    public ImageView deleteButton;
    public ImageView replyButton;
    public ImageView moreButton;
    /**
     * Set from postMessage.Attachments only when the message has attachments, before the
     * attachment button gets its click listener.
     */
    public PostAttachment[] attachments;
    /**
     * Addresses the user may reply to; filled by fetchAdresses, and an empty array after a network
     * error, so isInAdresses then returns false.
     */
    public PostAddress[] postAdresses;
    /**
     * Index of the last attachment picked in the dialog, or -1 if none has been picked yet.
     */
    public int lastWhich = -1;

    public FileAttachmentDownloadManager attachmentManager;

    public VolleyFeedHandles volleyFeedHandles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before any attachment button click or permission result can
        // use it.
        attachmentManager = new FileAttachmentDownloadManager(getActivity());
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_item_details, container, false);
        // The message must be passed as a Serializable under "item"; newInstance sets no
        // arguments, so the caller has to add them.
        postMessage = (PostMessage) getArguments().getSerializable("item");

        content = (TextView) view.findViewById(R.id.post_item_details_content);
        dateHolder = (TextView) view.findViewById(R.id.post_item_details_date);
        sender = (TextView) view.findViewById(R.id.post_item_details_sender);
        receiver = (TextView) view.findViewById(R.id.post_item_details_receiver);
        subject = (TextView) view.findViewById(R.id.post_item_details_subject);
        attachmentButton = (ImageView) view.findViewById(R.id.post_item_details_attachment);
        deleteButton = (ImageView) view.findViewById(R.id.post_item_details_delete_icon);
        replyButton = (ImageView) view.findViewById(R.id.post_item_details_reply_icon);
        moreButton = (ImageView) view.findViewById(R.id.post_item_details_more_icon);
        // The view is hidden here and made visible at the end of initComponents. If the address
        // request fails, the view is shown without the reply button.
        view.setVisibility(View.INVISIBLE);

        fetchAdresses(view);

        return view;
    }

    public static PostMessageDetailsFragment newInstance() {
        PostMessageDetailsFragment fragment = new PostMessageDetailsFragment();
        fragment.init();
        return fragment;
    }

    /**
     * Intentionally empty; newInstance calls it right after construction.
     */
    private void init() {

    }

    /**
     * This fills postAdresses from the app cache, or fetches the addresses and caches them when
     * the cache is empty. initComponents then runs with them. On a network error initComponents
     * runs with an empty address list, so reply is not offered.
     */
    private void fetchAdresses(final View v) {
        // Waits 50 ms on the calling thread before the address lookup.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A null cache entry means the addresses were never stored, so they are fetched; a stored
        // array, even an empty one, is reused.
        if(AppCacheUtils.getInstance(getActivity()).getPostAddresses() == null){
            new VolleyFeedHandles(getActivity())
                    .getPostAddresses(new NetworkListener<PostAddress[]>() {
                        @Override
                        public void onError(String message, int status) {
                            String errorResponse = "error: " + message + " status: " + status;
                            // An empty list still lets initComponents run and show the view, only
                            // without the reply button.
                            postAdresses = new PostAddress[0];
                            initComponents(v);
                        }

                        @Override
                        public void acceptResponse(PostAddress[] response) {
                            // Caching the response lets later detail screens skip the request.
                            AppCacheUtils.getInstance(getActivity())
                                    .setPostAddresses(response);
                            postAdresses = response;

                            initComponents(v);
                        }
                    });
        }
        else{
            postAdresses = AppCacheUtils.getInstance(getActivity()).getPostAddresses();
            initComponents(v);
        }
    }

    private void initComponents(View frame) {
        // Replaces br tags in the body before showing it as plain text.
        content.setText(ViewUtils.replaceBrTags(postMessage.Body));
        subject.setText(postMessage.Subject);
        sender.setText(postMessage.FromName);
        receiver.setText(postMessage.ToName);

        // Day with a dot, full month name in the device's default locale, year, the literal "kl",
        // then 24-hour time.
        String pattern = "dd. MMMM yyyy 'kl' HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        dateHolder.setText(sdf.format(postMessage.TimeStamp));

        // An attachment count of zero hides the button but keeps its space in the layout
        // (INVISIBLE, not GONE).
        if (postMessage.AttachmentCount == 0) {
            attachmentButton.setVisibility(View.INVISIBLE);
        }else{
            initAttachmentButton();
        }
        deleteButton.setOnClickListener(this);

        // Only unread messages trigger the read request; the result is not shown in the UI.
        if(!postMessage.MailOpened){
            readMail();
        }

        // Reply is offered only if the sender's address is one of the fetched addresses; GONE
        // removes the button from the layout.
        if(isInAdresses(postMessage.FromEmail)){
            replyButton.setVisibility(View.VISIBLE);
            replyButton.setOnClickListener(this);
        }
        else{
            replyButton.setVisibility(View.GONE);
        }

        moreButton.setOnClickListener(this);

        frame.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan comparing each address's Email with the given string by exact, case-sensitive
     * equals.
     */
    private boolean isInAdresses(String item){
        for (PostAddress a: postAdresses) {
            if(a.Email.equals(item)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void normalResume() {
    }

    @Override
    public void onClick(View view) {
        // The same listener serves the delete, reply and more buttons, so the view id selects the
        // action.
        int clickedId = view.getId();

        switch (clickedId){
            case R.id.post_item_details_delete_icon:
                deleteMail();
                break;
            case R.id.post_item_details_reply_icon:
                PostComposerFragment postComposerFragment = PostComposerFragment.newInstance(postMessage, PostComposerFragment.messageType.REPLY);
                ((BNetActivity)getActivity()).switchFragment(postComposerFragment);

                break;
            case R.id.post_item_details_more_icon:
                PopupMenu popup = new PopupMenu(getActivity(), view);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        new StringBuilder("on click: ").append(item.getItemId()).toString();

                        switch (item.getItemId()) {
                            case R.id.post_menu_archive:
                                archiveMail();
                                break;
                            case R.id.post_menu_forward:
                                PostComposerFragment postComposerFragment = PostComposerFragment.newInstance(postMessage, PostComposerFragment.messageType.FORWARD);
                                ((BNetActivity)getActivity()).switchFragment(postComposerFragment);
                                break;
                            case R.id.post_menu_restore:
                                restoreMail();
                                break;
                        }
                        return false;
                    }
                });

                // Folder 3 is where deleteMail moves mail and 4 is where archiveMail moves it; any
                // folder other than 1, 3 or 4 keeps the archive menu.
                int menu = R.menu.post_details_menu_archive;

                // Deleted mails can be restored; inbox and archive mails can be deleted
                if(postMessage.MailFolder == 3){
                    menu = R.menu.post_details_menu_restore;
                }
                else if(postMessage.MailFolder == 1 || postMessage.MailFolder == 4){
                    menu = R.menu.post_details_menu_delete;
                }

                // The menu is inflated after the listener is set but before show, so the listener
                // handles archive, forward and restore items from whichever menu was chosen.
                getActivity().getMenuInflater().inflate(menu, popup.getMenu());

                popup.show();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the mail to folder 3 and closes the screen only on success.
     */
    private void deleteMail(){
        getVolleyFeedHandles()
                .putMailMove(postMessage.MailId, 3, new NetworkListener<JSONObject>() {
                    @Override
                    public void onError(String message, int status) {

                    }

                    @Override
                    public void acceptResponse(JSONObject response) {
                        finish();
                    }
                });
    }

    /**
     * Marks the mail as read on the server.
     */
    private void readMail(){
        getVolleyFeedHandles()
                .putMailRead(postMessage.MailId, new NetworkListener<JSONObject>() {
                    @Override
                    public void onError(String message, int status) {

                    }

                    @Override
                    public void acceptResponse(JSONObject response) {

                    }
                });
    }

    /**
     * Moves the mail to folder 4 and closes the screen only on success.
     */
    private void archiveMail(){
        getVolleyFeedHandles()
                .putMailMove(postMessage.MailId, 4, new NetworkListener<JSONObject>() {
                    @Override
                    public void onError(String message, int status) {

                    }

                    @Override
                    public void acceptResponse(JSONObject response) {
                        finish();
                    }
                });
    }

    /**
     * Undoes the last move of this mail on the server; on success the screen closes.
     */
    private void restoreMail(){
        getVolleyFeedHandles()
                .putMailUndo(postMessage.MailId, new NetworkListener<JSONObject>() {
                    @Override
                    public void onError(String message, int status) {
                        // TODO: Fejlhåndtering.
                    }

                    @Override
                    public void acceptResponse(JSONObject response) {
                        finish();
                    }
                });
    }

    /**
     * The instanceof check makes this a no-op when the fragment is hosted by another activity or
     * is detached, where getActivity returns null.
     */
    private void finish() {
        if(getActivity() instanceof BNetActivity){
            ((BNetActivity)getActivity()).removeLastFragment();
        }
    }

    /**
     * The dialog is built on each click, so the file names come from the current attachments
     * array.
     */
    private void initAttachmentButton(){
        attachments = postMessage.Attachments;
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildDialog();
            }
        });
    }

    private void buildDialog() {
        List<String> filenames = attachmentManager.getFileNames(attachments);
        ViewUtils.createAndShowStringDialog(
                getActivity(),
                getString(R.string.nempost_details_download_file),
                filenames,
                new ViewUtils.StringDialogResponds() {
                    @Override
                    public void onItemSelected(int which) {
                        // Stored before the download so onRequestPermissionsResult can repeat it.
                        lastWhich = which;
                        setupDownload(which);
                    }
        });
    }

    /**
     * The index comes straight from the dialog, which lists the attachments in array order.
     */
    private void setupDownload(int which) {
        final PostAttachment attachment = attachments[which];
        // For an attachment with Id 42 this gives the base URL followed by "42".
        String downloadUrl = new StringBuilder(BASE_DOWNLOAD_URL).append(attachment.Id).toString();

        attachmentManager.downloadFileAndLaunch(attachment, downloadUrl);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLogger.log("onRequestPermissionsResult PostMessageDetailsFragment: ", requestCode);
        if (lastWhich != -1) {
            setupDownload(lastWhich);
        }
    }

    /**
     * Created lazily on first use and reused for later mail requests.
     */
    public VolleyFeedHandles getVolleyFeedHandles() {
        if(volleyFeedHandles == null){
            volleyFeedHandles = new VolleyFeedHandles(getActivity());
        }
        return volleyFeedHandles;
    }
}
