package dk.velberel.bnet.fragments.mail;


import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.PostSend;
import dk.velberel.bnet.models.PostSendAttachments;
import dk.velberel.bnet.models.PostSendMessage;
import dk.velberel.bnet.postutils.PostAddressAdapter;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.FileChooser;
import dk.velberel.bnet.utils.StringAdapterWithHeader;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class acts as a fragment to hold functionality which can be
 * use for writing posts
 */
public class PostComposerFragment extends BaseFragment implements View.OnClickListener {

    public VolleyFeedHandles volleyFeedHandles;

    /**
     * This enum defines the different types of posts
     */
    public enum messageType {
        /**
         * This type will set the fragment to be of a new post fragment
         */
        NEW,

        /**
         * This type will set the fragment to be of a message reply
         */
        REPLY,

        /**
         * This type will set the fragment to be of a forwarding message
         */
        FORWARD
    }

    /**
     * The message being replied to or forwarded; NEW composers get null. Its MailId is used when
     * sending a reply or forward.
     */
    public PostMessage mReplySendMessage;
    public messageType mType;
    public Context mContext;
    public AutoCompleteTextView receiver;
    public EditText subject;
    public EditText body;
    public ImageView sendButton;
    public ImageView attachmentButton;
    public ImageView contactsButton;
    public ProgressBar contactSpinner;
    public ProgressBar progress;
    public List<PostAddress> contactsList = new ArrayList<>();
    public PostAddressAdapter adapter;
    public StringAdapterWithHeader contactsAdapter;

    /**
     * This initializes the fragment holding composer logic
     * @param c the context which the fragment is displayed in
     */
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Kept for toasts, dialogs, caches and the network handler; anything that uses it before
        // onAttach gets null.
        this.mContext = c;
    }

    /**
     * This method acts as boilerplate logic for setting up internal objects
     * on the composer fragment
     *
     * @param postMessage this is the reply message used as contexts for some compose types
     * @param type the type of composer which affects mechanics of the fragment
     * @return a new instance of PostComposerFragment
     */
    public static PostComposerFragment newInstance(PostMessage postMessage, messageType type) {
        PostComposerFragment fragment = new PostComposerFragment();
        fragment.init(postMessage, type);
        return fragment;
    }

    /**
     * This method acts as a boilerplate initializer to determine composer type
     * @param postMessage this is the message which the new message is a reply of
     * @param type the type of post to be composed
     */
    private void init(PostMessage postMessage, messageType type) {
        mReplySendMessage = postMessage;
        mType = type;
    }

    /**
     * This method will be used for setting up the actual view for the composer
     *
     * @param inflater boilerplate param for the view
     * @param container boilerplate param for the view
     * @param savedInstanceState boilerplate param for the view
     * @return the final fully inflated view
     */
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_composer, container, false);
        receiver = v.findViewById(R.id.fragment_post_composer_receiver);
        receiver.setOnClickListener(this);
        subject = v.findViewById(R.id.fragment_post_composer_subject);
        body = v.findViewById(R.id.fragment_post_composer_body);

        sendButton = v.findViewById(R.id.fragment_post_composer_send);
        sendButton.setOnClickListener(this);

        attachmentButton = v.findViewById(R.id.fragment_post_composer_attachment);
        attachmentButton.setOnClickListener(this);

        contactsButton = v.findViewById(R.id.fragment_post_composer_contacts);
        contactsButton.setOnClickListener(this);

        contactSpinner = v.findViewById(R.id.fragment_post_composer_contacts_spinner);

        progress = v.findViewById(R.id.fragment_post_composer_spinner);

        handleMessageType();

        return v;
    }

    /**
     * This method handles all the special logic involved in the different message types
     * The different types affect what is allowed to be written, and where to
     *
     */
    private void handleMessageType() {
        // A null message leaves every field editable, even for REPLY or FORWARD.
        switch (mType) {
            case FORWARD:
                if (mReplySendMessage != null) {
                    // A forward reuses the original subject and body and locks both, so only the
                    // receiver can be chosen.
                    subject.setText(mReplySendMessage.Subject);
                    subject.setEnabled(false);
                    body.setText(mReplySendMessage.Body);
                    body.setEnabled(false);
                }
                break;
            case REPLY:
                if (mReplySendMessage != null) {
                    // A reply goes back to the original sender, so the receiver field and contact
                    // picker are locked.
                    receiver.setText(mReplySendMessage.FromName);
                    receiver.setEnabled(false);
                    contactsButton.setEnabled(false);
                    subject.setText(mReplySendMessage.Subject);
                    subject.setEnabled(false);
                }
                break;
            case NEW:
            default:
                break;
        }
    }

    /**
     * This method return a volleyFeedHandles instance and creates if it is null
     *
     * @return the volley feed handles class is used for sending posts
     */
    public VolleyFeedHandles getVolleyFeedHandles() {
        if (volleyFeedHandles == null)
            volleyFeedHandles = new VolleyFeedHandles(mContext);
        return volleyFeedHandles;
    }

    /**
     * The boilerplate logic for a fragment to run at the resume
     */
    @Override
    public void normalResume() {
        setContactProgressVisibility(true);

        VolleyFeedHandles volleyFeedHandles = getVolleyFeedHandles();
        // Addresses are fetched from the network only when the app cache holds none; after that,
        // the cached array is reused.
        if(AppCacheUtils.getInstance(mContext).getPostAddresses() == null) {
            volleyFeedHandles.getPostAddresses(new NetworkListener<PostAddress[]>() {
                @Override
                public void onError(String error, int status) {

                }

                @Override
                public void acceptResponse(PostAddress[] result) {
                    new StringBuilder("size of Address: ").append(result.length).toString();
                    AppCacheUtils.getInstance(PostComposerFragment.this.mContext).setPostAddresses(result);
                    // Arrays.asList returns a fixed-size list, so contactsList must not be added
                    // to; the adapter gets a copy in an ArrayList.
                    contactsList = Arrays.asList(result);
                    // The adapter is built only once; a later resume keeps the first address set
                    // even if the cache has changed.
                    if(adapter == null) {
                        adapter = new PostAddressAdapter(mContext, 0, new ArrayList<>(contactsList));
                        receiver.setAdapter(adapter);
                        // Fills a contacts dialog that was opened before the addresses arrived.
                        if(contactsAdapter != null) {
                            contactsAdapter.addAll(getContactStrings());
                        }
                    }
                    setContactProgressVisibility(false);
                }
            });
        } else {
            contactsList = Arrays.asList(AppCacheUtils.getInstance(mContext).getPostAddresses());
            if (adapter == null) {
                adapter = new PostAddressAdapter(mContext, 0, new ArrayList<>(contactsList));
                receiver.setAdapter(adapter);
                if (contactsAdapter != null) {
                    contactsAdapter.addAll(getContactStrings());
                }
            }
            setContactProgressVisibility(false);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_post_composer_attachment:
                showAttachmentDialog();
                break;
            case R.id.fragment_post_composer_contacts: // Fall through
            case R.id.fragment_post_composer_receiver:
                showContacts();
                break;
            case R.id.fragment_post_composer_send:
                // NEW goes to the plain send endpoint; REPLY and FORWARD use
                // mReplySendMessage.MailId, which throws NullPointerException if that message is
                // null.
                if (mType == messageType.NEW) {
                    if (isMessageCorrectFormated(messageType.NEW)) {
                        PostSend postSend = getPostSend();
                        sendPostMessage(postSend);
                    }
                } else {
                    if (isMessageCorrectFormated(mType)) {
                        PostSend postSend = getPostSend();
                        sendPostMessageWithId(postSend, mReplySendMessage.MailId);
                    }
                }
                break;
        }
    }

    /**
     * This method show a dialog with all the contacts usually as part
     * of an autocomple
     */
    private void showContacts() {
        contactsAdapter = ViewUtils.createAndShowMailStringDialog(mContext,
                mContext.getString(R.string.nempost_composer_select_recipient),
                getContactStrings(),
                new ViewUtils.StringDialogResponds() {
                    @Override
                    public void onItemSelected(int position) {
                        // The list is rebuilt from contactsList, so position matches the dialog
                        // only while contactsList has not changed since the dialog opened.
                        String selectedName = getContactStrings().get(position);
                        receiver.setText(selectedName);
                    }
                });
    }

    /**
     * The method shows a dialog with a file chooser for choosing
     * pdf or png files
     *
     */
    private void showAttachmentDialog() {
        FileChooser fileChooser = new FileChooser(mContext);
        ArrayList<String> allowedExtensions = new ArrayList<>();
        // Extensions are given without the leading dot; only pdf and png files are offered.
        allowedExtensions.add("pdf");
        allowedExtensions.add("png");
        fileChooser.setExtension(allowedExtensions);
        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                convertToPdf(file);
            }
        })
        .showDialog();
    }

    /**
     * This method of composer is incomplete; the encoded content is not used
     *
     * @param inputFile should be pdf file
     */
    private void convertToPdf(File inputFile) {
        try {
            String base64 = new StringBuilder("file: ").append(Base64.encodeToString(read(inputFile), Base64.DEFAULT)).toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converted the given file to a byte array of data
     *
     * @param f the file to read
     * @return the byte array of data
     * @throws IOException throws an IOException in case something happens
     */
    public byte[] read(File f) throws IOException {
        // Reads in 4096-byte chunks; a 10000-byte file takes three reads of 4096, 4096 and 1808
        // bytes.
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(f);
            int read = 0;
            // read returns -1 only at end of file; the count it returns decides how much of the
            // buffer gets written.
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } finally {
            try {
                // Errors from closing are swallowed, so only errors from opening or reading reach
                // the caller.
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }

            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after the
        // finally block.
        return ous.toByteArray();
    }

    /**
     * This method converts the current post model to a post send model
     *
     * @return the post model parsed to post send
     */
    private PostSend getPostSend() {
        // The addressee is found by display text; it is null when the text matches no contact, and
        // FORWARD and NEW then read its Email.
        PostAddress addressee = adapter != null ? adapter.getItem(receiver.getText().toString()) : null;
        new StringBuilder("send post: ").append(addressee != null ? addressee.Email : "NULL").toString();
        PostSendMessage postSendMessage = new PostSendMessage();
        // Always sent with an empty attachment array, never null.
        postSendMessage.attachments = new PostSendAttachments[0];
        PostSend postSend = new PostSend();
        postSend.message = postSendMessage;

        switch (mType) {
            case FORWARD:
                // The operation code 2 marks a forward; the subject is left null and the body is
                // copied from the original message.
                postSend.operation = 2;
                postSendMessage.toEmail = addressee.Email;
                postSendMessage.subject = null;
                postSendMessage.body = mReplySendMessage.Body;
                break;
            case REPLY:
                // The operation code 3 marks a reply; the receiver and subject are left null and
                // only the typed body is sent.
                postSend.operation = 3;
                postSendMessage.toEmail = null;
                postSendMessage.subject = null;
                postSendMessage.body = body.getText().toString();
                break;
            case NEW:
                // NEW leaves the operation field at its default value.
                postSendMessage.body = body.getText().toString();
                postSendMessage.subject = subject.getText().toString();
                postSendMessage.toEmail = addressee.Email;
                break;
            default:
                break;
        }

        return postSend;
    }

    /**
     * This method will send the post message pojo to the server for further distribution
     *
     * @param postSend the post model in the format of the new api
     */
    private void sendPostMessage(PostSend postSend) {
        setSendProgressVisibility(true);
        getVolleyFeedHandles().postSendPost(postSend, new NetworkListener<String>() {
            @Override
            public void onError(String error, int status) {
                setSendProgressVisibility(false);
            }

            @Override
            public void acceptResponse(String result) {
                // The composer closes only on success and only when hosted in a BNetActivity; the
                // send spinner is not hidden on this path.
                if (mContext instanceof BNetActivity) {
                    ((BNetActivity) mContext).removeLastFragment();
                }
            }
        });
    }

    /**
     * This method will send the post message pojo to the server for further distribution
     * This method will take a mail id
     *
     * @param postSend the post model in the format of the new api
     * @param mailId the id of the mail
     */
    private void sendPostMessageWithId(PostSend postSend, int mailId) {
        setSendProgressVisibility(true);
        getVolleyFeedHandles().postReplyForward(postSend, mailId, new NetworkListener<String>() {
            @Override
            public void onError(String error, int status) {
                setSendProgressVisibility(false);
            }

            @Override
            public void acceptResponse(String result) {
                if (mContext instanceof BNetActivity) {
                    ((BNetActivity) mContext).removeLastFragment();
                }
            }
        });
    }

    /**
     * This method sets progress icon in the contact button and the contact button is state
     *
     * @param visible if true the icon button will be invisible and indicator visible
     */
    private void setContactProgressVisibility(boolean visible) {
        // The contacts button and its spinner are always shown the opposite way, so only one of
        // them is visible.
        contactsButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        contactSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * This method sets progress visibility of the composer sending progress bar
     */
    private void setSendProgressVisibility(boolean visible) {
        // INVISIBLE keeps layout space, so the send button and progress bar swap places without
        // moving the layout.
        progress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        sendButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * This method gets all the names for the contact list
     *
     * @return a list of contact names
     */
    private List<String> getContactStrings() {
        List<String> strings = new ArrayList<>();
        for (PostAddress address : contactsList) {
            strings.add(address.EmailName);
        }
        return strings;
    }

    /**
     * This method returns if the value in the receiver textview is contained in the
     * contact list
     *
     * @param receiver the receiver
     * @return if the receiver was found in the contacts list
     */
    private boolean  isReceiverLegal(AutoCompleteTextView receiver) {
        List<String> strings = getContactStrings();
        // Requires an exact match with a contact's EmailName, so any typed text that differs is
        // rejected.
        return strings.contains(receiver.getText().toString());
    }

    /**
     * This method will determine if the post is well formated and if all the fields
     * that is needs are filled to continue
     *
     * @return if the message should be sent
     */
    private boolean isMessageCorrectFormated(messageType mType) {
        // The receiver is checked for NEW and FORWARD only; a reply's receiver is fixed by
        // handleMessageType.
        if (!isReceiverLegal(receiver) && (mType == messageType.NEW || mType == messageType.FORWARD)) {
            Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_unknown_recipient), Toast.LENGTH_LONG).show();
            return false;
        }
        switch (mType) {
            case NEW:
                if (ViewUtils.isTextViewNullOrEmpty(receiver)
                        || ViewUtils.isTextViewNullOrEmpty(subject)
                        || ViewUtils.isTextViewNullOrEmpty(body)) {
                    Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_all_fields_need_to_be_filled), Toast.LENGTH_LONG).show();
                    return false;
                } else
                    return true;
            case REPLY:
                if (ViewUtils.isTextViewNullOrEmpty(body)) {
                    Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_all_fields_need_to_be_filled), Toast.LENGTH_LONG).show();
                    return false;
                } else
                    return true;
            case FORWARD:
                if (ViewUtils.isTextViewNullOrEmpty(receiver)) {
                    Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_all_fields_need_to_be_filled), Toast.LENGTH_LONG).show();
                    return false;
                } else
                return true;
        }
        // Reached only if mType is null or a value not handled above, so such a message is never
        // sent.
        return false;
    }
}
