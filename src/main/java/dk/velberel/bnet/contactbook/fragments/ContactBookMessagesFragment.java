/*
 * Shows one child's contact book message thread, lets the user write a message, attach images from
 * the camera or the gallery, and send them. getRealView inflates the layout once, restores the
 * child id, binds the widgets and calls fetchData, which loads the thread through
 * VolleyFeedHandles, sorts it in prepareData and then either builds the adapter or refreshes it.
 * Sending runs through sendUserMessage: the text is posted first, and the thread comment id is
 * read from the JSON reply. Each queued attachment in mMessageUploadFileAttachments is then put
 * against that id, and the thread is fetched again once the queue is empty. The fragment should be
 * made with newInstance so mChildObjectId is set before the view is built; onSaveInstanceState
 * carries it across recreation.
 */
package dk.velberel.bnet.contactbook.fragments;

import common.util.debug.log.DebugLogger;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.adapters.ContactBookMessageRecycleAdapter;
import dk.velberel.bnet.contactbook.customviews.ContactBookImageAttachmentView;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePostDtm;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.FileUploadAttachment;
import dk.velberel.bnet.contactbook.models.ThreadIdContainer;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.imagemanipulation.PathUtils;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.FileChooser;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactBookMessagesFragment extends BaseFragment {

    /**
     * Inflated only once and then kept, so a later getRealView call on the same instance reuses
     * the existing view tree and initViews finds the same widgets again.
     */
    public View mView;

    /**
     * Latest thread returned by the server. It is replaced whole on each successful fetch and
     * sorted in place by prepareData before the adapter reads it.
     */
    public ContactBookModel mContactBookItem;
    public EmptyRecyclerView mRecycleView;
    public ImageView mSendMessageIcon;
    public ImageView mUploadFileIcon;
    public ImageView mUploadImageIcon;
    public EditText mMessageEditText;
    public LinearLayout mFileUploadContainer;
    public ProgressBar mSendMessageProgressBar;
    public ProgressBar mLoadDataProgressBar;
    public TextView mLoadDataProgressText;
    public TextView mTopBar;
    public RoundedNetworkImageView topBarProfileImage;

    public Child mCurrentUser;
    /**
     * False on the first load, so fetchData shows the progress text and builds a new adapter. It
     * is set true once a send finishes, so the next fetch only refreshes the existing adapter and
     * shows the delivered toast. Only getRealView sets it back to false.
     */
    public boolean mUpdatingAdapterList;
    public LinearLayoutManager mLayoutManager;
    public ContactBookMessageRecycleAdapter mRecycleAdapter;
    /**
     * Id of the child whose thread is shown. It is looked up in Profile to get mCurrentUser and
     * the institution id that both the fetch and the post need.
     */
    public int mChildObjectId;
    public LayoutInflater mInflater;
    /**
     * Attachments waiting to go with the next message. Entries are added when images are picked
     * and removed by their preview's close button or as each upload completes. The list is cleared
     * when the post fails or when the adapter is refreshed.
     */
    public List<FileUploadAttachment> mMessageUploadFileAttachments = new ArrayList<>();


    /**
     * Request code given to startActivityForResult for the image chooser; onActivityResult returns
     * early for any other code.
     */
    public static final int INTENT_REQUEST_CHOOSE_MEDIA = 1;

    /**
     * "file:" URI string of the temporary file the camera app is asked to write into.
     * onActivityResult uploads it when the result carries neither a data URI nor clip data.
     */
    public String mCameraPhotoPath;


    @Override
    public View getRealView(final LayoutInflater p_Inflater, final ViewGroup p_Container, final Bundle p_SavedState) {
        int childId = Profile.getInstance().id;
        // resize the layout when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (mInflater == null) {
            mInflater = p_Inflater;
        }

        if (mView == null) {
            mView = p_Inflater.inflate(R.layout.fragment_contact_book_messages, p_Container, false);
        }

        // On recreation the saved id replaces the one set by newInstance; on a fresh start the
        // bundle is null and the newInstance value stands.
        if (p_SavedState != null) {
            mChildObjectId = p_SavedState.getInt("child_object_id");
        }
        // Must be resolved before initViews and fetchData, since both read the display name, image
        // URL and institution id from it.
        mCurrentUser = Profile.getInstance().getChildById(mChildObjectId);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mUpdatingAdapterList = false;
        initViews();
        fetchData();

        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send icon is enabled only while the box holds at least one character.
                // sendFileWithThumbnail also enables it, so picked images make it clickable until
                // the text changes again.
                if (editable.length() > 0) {
                    mSendMessageIcon.setEnabled(true);
                } else {
                    mSendMessageIcon.setEnabled(false);
                }
            }
        });

        // Starts disabled because the text box is empty when the view is built.
        mSendMessageIcon.setEnabled(false);
        mSendMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                String message = mMessageEditText.getText().toString();
                sendUserMessage(message);
                // Clearing the box fires the watcher, which disables the send icon again. Queued
                // attachments still go with this message, because sendUserMessage reads the queue
                // only when the post succeeds.
                mMessageEditText.setText("");
            }
        });
        mUploadFileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileChooser mFileChooser = new FileChooser(getActivity());
                mFileChooser.showDialog();
            }
        });

       mUploadImageIcon.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // openPhotoRequest also creates the temporary camera file and sets mCameraPhotoPath
               // before the chooser opens.
               Intent intent = openPhotoRequest();
               startActivityForResult(intent, INTENT_REQUEST_CHOOSE_MEDIA);
           }
       });
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != ContactBookMessagesFragment.INTENT_REQUEST_CHOOSE_MEDIA)
            return;

        if (resultCode == Activity.RESULT_OK) {
            ArrayList<Uri> mResults = new ArrayList<>();
            // A camera capture written to EXTRA_OUTPUT normally returns no data URI and no clip
            // data, so this branch uploads the file at mCameraPhotoPath instead. If that path is
            // null, nothing is queued.
            if (data == null || (data.getData() == null && data.getClipData() == null)) {
                if (mCameraPhotoPath != null) {
                    ArrayList<Uri> mUploadPhoto = new ArrayList<Uri>();
                    mUploadPhoto.add(Uri.parse((mCameraPhotoPath)));
                    sendFileWithThumbnail(mUploadPhoto);
                }
            } else {
                // A multiple selection, allowed through EXTRA_ALLOW_MULTIPLE, arrives as ClipData
                // with one item per image, while a single pick arrives through getData. Example:
                // picking three images gives three URIs, three queued attachments and three
                // preview views.
                ClipData fileData = data.getClipData();
                if (fileData != null) {
                    for (int i = 0; i < fileData.getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        item.getText();
                        mResults.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else {
                    mResults.add(data.getData());
                }

                sendFileWithThumbnail(mResults);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void init(int p_ObjectId) {
        this.mChildObjectId = p_ObjectId;
    }

    /**
     * Sets the child id directly on the new instance; it is not put in the arguments bundle, so
     * only onSaveInstanceState keeps it across recreation.
     */
    public static ContactBookMessagesFragment newInstance(int p_ObjectId) {
        ContactBookMessagesFragment fragment = new ContactBookMessagesFragment();
        fragment.init(p_ObjectId);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The key must match the one read back in getRealView.
        outState.putInt("child_object_id", mChildObjectId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Posts are sorted oldest first, so stackFromEnd keeps the newest post at the bottom where the
     * list opens.
     */
    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setStackFromEnd(true);
        mRecycleAdapter = new ContactBookMessageRecycleAdapter(this.mContactBookItem, getContext());

        mRecycleView.setLayoutManager(linearLayoutManager);
        // Targets the last index, which is the item count minus one, so the newest post comes into
        // view.
        mRecycleView.smoothScrollToPosition(mRecycleAdapter.getItemCount() - 1);
        mRecycleView.setAdapter(mRecycleAdapter);
    }

    /**
     * Sorts the posts by publish time and the view records by time of view, both in place on the
     * lists held by mContactBookItem. The comparators return 0 when either timestamp is null, so
     * such entries compare as equal to any other.
     */
    private void prepareData() {
        // Sort by publish time, oldest first
        Collections.sort(this.mContactBookItem.getContactBookMessagePosts(), new Comparator<ContactBookMessagePost>() {
            public int compare(ContactBookMessagePost m1, ContactBookMessagePost m2) {

                if (m1.getPublishDateTime() != null && m2.getPublishDateTime() != null) {
                    return m1.getPublishDateTime().compareTo(m2.getPublishDateTime());
                }
                return 0;
            }
        });

        Collections.sort(this.mContactBookItem.getViewsOfLatestComment(), new Comparator<ViewsOfLatestComment>() {
            public int compare(ViewsOfLatestComment m1, ViewsOfLatestComment m2) {

                if (m1.getTimeOfView() != null && m2.getTimeOfView() != null) {
                    return m1.getTimeOfView().compareTo(m2.getTimeOfView());
                }
                return 0;
            }
        });

        for (ContactBookMessagePost post : this.mContactBookItem.getContactBookMessagePosts()
        ) {
            String msg = post.getMessage();
            post.setMessage(msg);
        }
    }

    private void fetchData() {
        // The progress text appears only on the first load. Refreshes after a send keep the
        // sending spinner from setMessageViewAsSending instead.
        if (!mUpdatingAdapterList) {
            setProgressVisibility(getString(R.string.contact_book_fetching_data), true, false);
        }

        int InstitutionId = mCurrentUser.InstitutionId;

        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        // The request is keyed by the child's institution id and the child id.
        vfh.getContactBookMessages(InstitutionId, mChildObjectId, new NetworkListener<ContactBookModel>() {

            @Override
            public void onError(String message, int code) {
                String mssg = "Status Code " + code + " GetContacBookMessages error: " + message;
                // On failure the progress views are hidden and a general error toast is shown; the
                // adapter is neither built nor updated.
                setProgressVisibility("", false, true);
                Toast.makeText(getContext(), getContext().getResources().getText(R.string.general_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void acceptResponse(ContactBookModel response) {
                mContactBookItem = response;

                // An empty thread only triggers a toast; the adapter is still built, so later
                // posts can be added to it.
                if (mContactBookItem.getContactBookMessagePosts().size() == 0) {
                    Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_no_messages), Toast.LENGTH_SHORT).show();

                }
                prepareData();
                if (!mUpdatingAdapterList) {
                    setProgressVisibility("", false, true);
                    initAdapter();
                } else {
                    updateAdapter();
                }
            }
        });
    }

    /**
     * Creates an empty temporary file in the public Pictures directory, using the profile id as
     * the prefix and ".jpg" as the suffix. File.createTempFile puts a generated part between them,
     * so each call gets a new file.
     */
    private File createImageFile(int p_profileId) throws IOException {

        File mStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File mImgFile = File.createTempFile(p_profileId+"", ".jpg", mStorageDir);
        return mImgFile;
    }

    @Override
    public void normalResume()
    {
    }

    /**
     * Builds a chooser whose main intent is a GET_CONTENT image picker. Camera capture is offered
     * as an extra initial intent only when some app handles ACTION_IMAGE_CAPTURE and the target
     * file could be created.
     */
    public Intent openPhotoRequest() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Enable optional camera intent (with compatability check)
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = createImageFile(Profile.getInstance().id);
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);

            } catch (IOException ignored) {
            }

            // If the file could not be made, the camera option is dropped and only the gallery
            // picker is offered.
            if (imageFile != null) {
                mCameraPhotoPath = "file:" + imageFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            } else {
                takePictureIntent = null;
            }
        }
        // Ensure there is always at least the default library if not camera intent was possible
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE exists only from API level 18 on, so older devices allow a single
        // pick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // Present default library in case camera intent was available
        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        return chooserIntent;

    }

    /**
     * For each URI it resolves a file path through PathUtils, reads the whole file into memory and
     * queues it as a ".jpg" attachment, whatever the file's actual type. It also adds a preview
     * view whose close button removes both that view and that exact queue entry. The bytes are
     * read at pick time, so later changes to the file are not sent.
     */
    private void sendFileWithThumbnail(ArrayList<Uri> result) {
        for (Uri mResult : result) {

            String path = PathUtils.getPath(getActivity(), mResult);
            File mFile = new File(path);
            String filename = mFile.getName();
            byte[] bytes = GeneralUtils.ConvertFileToByteArray(mFile);
            final FileUploadAttachment messageAttachment = new FileUploadAttachment(filename, ".jpg", bytes);
            mMessageUploadFileAttachments.add(messageAttachment);
            final ContactBookImageAttachmentView fileView = new ContactBookImageAttachmentView(getActivity());
            fileView.init(path);
            mFileUploadContainer.addView(fileView);
            // Enables sending even when the text box is empty, so images alone can be sent.
            mSendMessageIcon.setEnabled(true);
            fileView.removeImageAttachmentView(new ContactBookImageAttachmentView.OnXClickListener() {
                @Override
                public void xClicked(View view) {
                    mFileUploadContainer.removeView(fileView);
                    mMessageUploadFileAttachments.remove(messageAttachment);
                }
            });
        }
        mFileUploadContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the text with the child and institution ids, then uploads any queued attachments. The
     * preview container is hidden and emptied at once, while the queue itself stays filled until
     * the uploads finish.
     */
    private void sendUserMessage(String message) {

        ContactBookMessagePostDtm newPost = new ContactBookMessagePostDtm(message, mChildObjectId, Profile.getInstance().getChildById(mChildObjectId).InstitutionId);
        mFileUploadContainer.setVisibility(View.GONE);
        mFileUploadContainer.removeAllViews();
        setMessageViewAsSending();

        final VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.postContactBookMessage(newPost, new NetworkListener<NetworkResponse>() {

            @Override
            public void onError(String message, int code) {
                Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_error_not_delivered), Toast.LENGTH_SHORT).show();
                setMessageViewAsDefault();
                DebugLogger.log("Error posting contactbook message: ", message);
                // A failed post also drops the queued attachments, so the user has to pick them
                // again.
                mMessageUploadFileAttachments.clear();
            }

            @Override
            public void acceptResponse(NetworkResponse response) {
                String responseString = "";
                try {
                    // The body is decoded with the charset named in the response headers, and
                    // HttpHeaderParser falls back to ISO-8859-1 when none is given.
                    responseString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                // ThreadCommentId from this reply ties each attachment to the comment just posted.
                final ThreadIdContainer DecodedIds = gson.fromJson(responseString,
                        ThreadIdContainer.class);

                if (!mMessageUploadFileAttachments.isEmpty()) {
                    // Every upload is started in this loop without waiting for the others. Each
                    // callback removes its own entry, and the one that empties the queue refreshes
                    // the thread. Example: with two attachments, the first to finish leaves one
                    // entry, and the second empties the queue and calls fetchData.
                    for (final FileUploadAttachment attach : mMessageUploadFileAttachments
                            ) {
                        // Each attachment gets its own transfer object with null text, bound to
                        // the posted comment through its thread comment id.
                        ContactBookMessagePostDtm newPost = new ContactBookMessagePostDtm(null, mChildObjectId, Profile.getInstance().getChildById(mChildObjectId).InstitutionId);
                        newPost.setThreadCommentId(DecodedIds.ThreadCommentId);
                        vfh.putContactBookAttachment(newPost, attach, new NetworkListener<NetworkResponse>() {

                            @Override
                            public void onError(String message, int code) {

                                String mssg = "Error posting contactbook message: " + message + " " + code;
                                // A failed upload still removes its entry, and if it was the last
                                // pending upload the message is finished here as on success.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_error_not_delivered), Toast.LENGTH_SHORT).show();
                                }
                                mMessageUploadFileAttachments.remove(attach);

                                if (mMessageUploadFileAttachments.isEmpty()) {
                                    mUpdatingAdapterList = true;
                                    fetchData();
                                    setMessageViewAsDefault();
                                }
                            }

                            @Override
                            public void acceptResponse(NetworkResponse response) {

                                mMessageUploadFileAttachments.remove(attach);

                                if (mMessageUploadFileAttachments.isEmpty()) {

                                    // Whole message transaction has finished
                                    mUpdatingAdapterList = true;

                                    fetchData();
                                    setMessageViewAsDefault();
                                }
                            }
                        });
                    }
                } else {
                    // No attachments to upload, the message is delivered
                    mUpdatingAdapterList = true;
                    // With no attachments the post alone completes the send, so the thread is
                    // refreshed straight away.
                    fetchData();
                    setMessageViewAsDefault();
                }
            }
        });
    }

    /**
     * Both the progress bar and its text follow isFetching: visible while fetching, gone
     * otherwise.
     */
    private void setProgressVisibility(String statusText, boolean isFetching, boolean setVisible) {
        mLoadDataProgressText.setText(statusText);
        mLoadDataProgressBar.setVisibility(isFetching ? View.VISIBLE : View.GONE);
        mLoadDataProgressText.setVisibility(isFetching ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the attachment queue, hands the new model to the existing adapter, scrolls to the
     * newest post and confirms delivery with a toast. Nothing happens if no model has been loaded.
     */
    private void updateAdapter() {
        if (mContactBookItem != null) {
            mMessageUploadFileAttachments.clear();
            mRecycleAdapter.updateMessages(mContactBookItem);
            mRecycleView.smoothScrollToPosition(mRecycleAdapter.getItemCount() - 1);
            Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_delivered), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Binds every widget from mView, then fills the top bar from mCurrentUser: the profile image
     * loads when a URL is set and is hidden otherwise.
     */
    private void initViews() {
        mRecycleView = (EmptyRecyclerView) mView.findViewById(R.id.contactbook_message_recycle_container);
        mSendMessageIcon = (ImageView) mView.findViewById(R.id.ic_contactbook_message_send);
        mUploadFileIcon = (ImageView) mView.findViewById(R.id.ic_contactbook_message_file_upload);
        mUploadImageIcon = (ImageView) mView.findViewById(R.id.ic_contactbook_message_image_upload);
        mMessageEditText = (EditText) mView.findViewById(R.id.contactbook_edittext);
        mFileUploadContainer = (LinearLayout) mView.findViewById(R.id.contactbook_file_upload_container);
        mSendMessageProgressBar = (ProgressBar) mView.findViewById(R.id.contactbook_message_send_progress);
        mLoadDataProgressBar = (ProgressBar) mView.findViewById(R.id.fragment_contactbook_progress);
        mLoadDataProgressText = (TextView) mView.findViewById(R.id.fragment_contactbook_progress_text);
        mTopBar = (TextView) mView.findViewById(R.id.fragment_contactbook_message_topbar);
        topBarProfileImage = (RoundedNetworkImageView) mView.findViewById(R.id.messenger_topbar_profileImg);

        if (!TextUtils.isEmpty(mCurrentUser.profileImageUrl)) {
            DebugLogger.loadImage(this.topBarProfileImage,mCurrentUser.profileImageUrl);
        } else {
            this.topBarProfileImage.setVisibility(View.GONE);
        }

        if (mCurrentUser != null) {
            mTopBar.setText(mCurrentUser.displayName);
        }
    }

    /**
     * While a message is sending, the send icon is replaced by a spinner and the text box is
     * disabled, so a second message can't be started. It needs an attached fragment, since it
     * reads its hint through getContext.
     */
    private void setMessageViewAsSending() {
        mSendMessageIcon.setVisibility(View.GONE);
        mSendMessageProgressBar.setVisibility(View.VISIBLE);
        mMessageEditText.setFocusableInTouchMode(false);
        mMessageEditText.setEnabled(false);
        mMessageEditText.setClickable(false);
        mMessageEditText.setHint(getContext().getString(R.string.contact_book_sending));
    }

    /**
     * Reverses setMessageViewAsSending after the post fails or the last upload completes; like it,
     * it reads its hint through getContext.
     */
    private void setMessageViewAsDefault() {
        mMessageEditText.setFocusableInTouchMode(true);
        mMessageEditText.setClickable(true);
        mMessageEditText.setEnabled(true);
        mSendMessageProgressBar.setVisibility(View.GONE);
        mSendMessageIcon.setVisibility(View.VISIBLE);
        mMessageEditText.setHint(getContext().getString(R.string.contact_book_write_message));
    }


}
