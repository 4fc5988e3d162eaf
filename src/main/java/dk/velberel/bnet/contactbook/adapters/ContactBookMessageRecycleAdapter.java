/*
 * Shows a contact book conversation as a RecyclerView list: one row per message post from the
 * ContactBookModel, then one trailing "seen by" row. getItemViewType sorts each post into a "me"
 * or "other" layout, onCreateViewHolder inflates the matching holder, and onBindViewHolder passes
 * the post or the seen-by list to that holder's bind. Each bind adds child views (bubbles, images,
 * files, progress) into its row, and the holders read the adapter's shared context.
 * OtherMessageHolder also offers a translate/original toggle, and keeps that state on the message
 * model itself.
 */
package dk.velberel.bnet.contactbook.adapters;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.customviews.ContactBookImageView;
import dk.velberel.bnet.contactbook.customviews.ContactBookMessageBubbleView;
import dk.velberel.bnet.contactbook.customviews.ContactBookMessageFileView;
import dk.velberel.bnet.contactbook.customviews.ContactBookMessageProgressView;
import dk.velberel.bnet.contactbook.customviews.ContactBookSeenByView;
import dk.velberel.bnet.contactbook.models.ContactBookMessageAttachment;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.translation.Translated;
import dk.velberel.bnet.models.translation.TranslationRequest;
import dk.velberel.bnet.models.translation.TranslationResponse;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * Row positions 0 to posts-1 are messages and the last EXTRA_RECYCLE_VIEW_LIST_OBJECTS positions
 * are the seen-by footer. The model is swapped only through updateMessages.
 */
public class ContactBookMessageRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder. The value
     * 2 is not used by any of them.
     */
    public static final int VIEW_TYPE_USER_MESSAGE_ME = 0;
    public static final int VIEW_TYPE_USER_MESSAGE_OTHER = 1;
    public static final int VIEW_TYPE_SEEN_BY = 3;
    /**
     * Reassigned whenever a "me" message marked isLastMessage is bound, so it holds the progress
     * view created most recently.
     */
    public ContactBookMessageProgressView mProgressView;
    public Context context;

    /**
     * Number of non-message rows appended after the posts. getItemCount, getItemViewType and
     * onBindViewHolder all compare against this to detect the footer.
     */
    public static final int EXTRA_RECYCLE_VIEW_LIST_OBJECTS = 1;

    public ContactBookModel mContactBook;

    /**
     * Picks a format by how old the date is. Today gives "HH:mm" (e.g. 14:05). Yesterday gives the
     * localized yesterday string plus the time. Up to 7 days ago gives the full weekday and time.
     * Older dates in the current year give short weekday, day and month. Earlier years add the
     * year.
     */
    private String getDateStringToPresent(Date date) {
        String stringDate;

        // Each branch compares against a fresh new Date(), so the result depends on the moment of
        // binding, not on when the list was loaded.
        if (DateUtil.isSameDay(new Date(), date)) {
            stringDate = DateUtil.datePickerDateString(date, "HH:mm");
        } else {
            if (DateUtil.isYesterday(date))
                stringDate = context.getString(R.string.date_yesterday) + " " + DateUtil.datePickerDateString(date, "HH:mm");
            else if (DateUtil.daysAgo(date) <= 7) {
                stringDate = DateUtil.datePickerDateString(date, "EEEE HH:mm");
            } else {
                if (DateUtil.isSameYear(new Date(), date)) {
                    stringDate = DateUtil.datePickerDateString(date, "EEE d MMM HH:mm");
                } else if (!DateUtil.isSameYear(new Date(), date)) {
                    stringDate = DateUtil.datePickerDateString(date, "d MMM yyyy. HH:mm");
                } else
                    stringDate = "";
            }
        }
        return stringDate;
    }

    /**
     * Holders are inner classes and use this context to build their child views, so it must be a
     * context that can create views.
     */
    public ContactBookMessageRecycleAdapter(ContactBookModel contactBook, Context context) {
        mContactBook = contactBook;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Always one more than the post count. With 5 posts it returns 6: positions 0–4 are
        // messages and position 5 is the seen-by row. An empty conversation still has the footer
        // row.
        return mContactBook.getContactBookMessagePosts().size() + EXTRA_RECYCLE_VIEW_LIST_OBJECTS;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mContactBook.getContactBookMessagePosts().size()) {
            ContactBookMessagePost message = mContactBook.getContactBookMessagePosts().get(position);

            // A post goes on the "me" side only when its publisher id matches the current Profile
            // and the publisher is not an employee. An employee post with a matching id is shown
            // as "other".
            if (message.getPublishedById() == Profile.getInstance().id && !message.getPublisherIsEmployee()) {
                return VIEW_TYPE_USER_MESSAGE_ME;
            } else {
                return VIEW_TYPE_USER_MESSAGE_OTHER;
            }
        } else {
            // Index past the posts. Footer rows count from 0, so with 5 posts position 5 gives 0,
            // which is below 1 and means seen-by.
            if (position - mContactBook.getContactBookMessagePosts().size() < EXTRA_RECYCLE_VIEW_LIST_OBJECTS) {
                return VIEW_TYPE_SEEN_BY;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind appends child views with addView and never clears them in MyMessageHolder or
        // the attachment container. Marking holders non-recyclable keeps RecyclerView from reusing
        // a row and stacking a second set of views into it.
        holder.setIsRecyclable(false);
        if (position < mContactBook.getContactBookMessagePosts().size()) {
            ContactBookMessagePost timelineMessage = mContactBook.getContactBookMessagePosts().get(position);
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_USER_MESSAGE_ME:
                    ((MyMessageHolder) holder).bind(timelineMessage);
                    break;
                case VIEW_TYPE_USER_MESSAGE_OTHER:
                    ((OtherMessageHolder) holder).bind(timelineMessage);
                    break;
            }
            // The bound post is stored as the row's tag, so code holding only the item view can
            // get the post back.
            holder.itemView.setTag(timelineMessage);
        } else {
            if (position - mContactBook.getContactBookMessagePosts().size() < EXTRA_RECYCLE_VIEW_LIST_OBJECTS) {
                ((SeenByUserHolder) holder).bind(mContactBook.getViewsOfLatestComment());
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_USER_MESSAGE_ME:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_contact_book_message_me, parent, false);
                return new MyMessageHolder(view);

            case VIEW_TYPE_USER_MESSAGE_OTHER:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_contact_book_message_other, parent, false);
                return new OtherMessageHolder(view);

            case VIEW_TYPE_SEEN_BY:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_contactbook_seen_by, parent, false);
                return new SeenByUserHolder(view);
            default:
                return null;
        }
    }

    /**
     * Replaces the model reference and rebinds every row. Because holders are not recyclable, the
     * rows are rebuilt rather than reused.
     */
    public void updateMessages(ContactBookModel contactBook) {
        mContactBook = contactBook;
        notifyDataSetChanged();
    }


    /**
     * Row for the current user's own posts. It lays the text bubble, attachments and, for the last
     * message, a sent indicator into messageContentContainer in that order.
     */
    public class MyMessageHolder extends RecyclerView.ViewHolder {
        public LinearLayout messageContentContainer;
        public TextView messageDate;
        public TextView messageOwnerName;
        public RoundedNetworkImageView messageOwnerProfilePicture;
        public TextView messageBubble;
        public LinearLayout messangeContent;

        public MyMessageHolder(@NonNull View itemView) {
            super(itemView);
            messageContentContainer = (LinearLayout) itemView.findViewById(R.id.layout_contact_book_message_content);
            messageDate = (TextView) itemView.findViewById(R.id.contactbook_message_datetime);
            messageOwnerName = (TextView) itemView.findViewById(R.id.contact_book_message_person_name);
            messageOwnerProfilePicture = (RoundedNetworkImageView) itemView.findViewById(R.id.contact_book_profile_picture);
            messageBubble = (TextView) itemView.findViewById(R.id.contact_book_message);

        }

        public void bind(ContactBookMessagePost message) {
            // The initials come from the full publisher name, while the visible name label uses
            // only the first name.
            messageOwnerProfilePicture.setInitials(GeneralUtils.getInitials(message.getPublisherName()));
            String publisherPortrait = message.getPublisherPortrait();
            messageOwnerProfilePicture.setImageUrl(publisherPortrait, VolleySingleton.getInstance().getImageLoader());
            String firstName = StringUtil.getFirstName(message.getPublisherName());
            // The name label is left unchanged when no first name can be extracted.
            if (firstName != null)
                messageOwnerName.setText(firstName);
            // The formatted date is written back into the model before it is shown, so the post's
            // stored date string reflects the latest bind.
            message.setPublishDateString(getDateStringToPresent(message.getPublishDateTime()));
            messageDate.setText(message.getPublishDateString());

            // A text bubble is added only for non-empty text, so attachment-only posts show just
            // their files or images.
            if (!message.getMessage().isEmpty()) {
                ContactBookMessageBubbleView messageBubbleView = new ContactBookMessageBubbleView(context, true, message.getMessage());
                messageContentContainer.addView(messageBubbleView);
            }

            // ADD FILES BLOCK
            for (ContactBookMessageAttachment attachment : message.getAttachments()) {

                // The extension decides the widget: image types get an inline image view, anything
                // else a file view. The true flag marks the own side; OtherMessageHolder passes
                // false.
                if (GeneralUtils.isFileAnImage(attachment.getFileExtension())) {
                    ContactBookImageView imageView = new ContactBookImageView(context);
                    imageView.init(attachment, true);
                    messageContentContainer.addView(imageView);
                } else {
                    ContactBookMessageFileView fileView = new ContactBookMessageFileView(context);
                    fileView.init(attachment, true);
                    messageContentContainer.addView(fileView);
                }
            }

            // Only the post flagged as last gets a progress view, set to the sent state.
            if (message.isLastMessage) {
                mProgressView = new ContactBookMessageProgressView(context);
                mProgressView.messageSent();
                messageContentContainer.addView(mProgressView);
            }
        }
    }

    /**
     * Row for posts by others. The text bubble goes into messangeContent and attachments into
     * messageContentContainer, plus a translate button.
     */
    public class OtherMessageHolder extends RecyclerView.ViewHolder {
        public LinearLayout messangeContent;
        public TextView messageDate;
        public TextView messageOwnerName;
        public RoundedNetworkImageView messageOwnerProfilePicture;
        public TextView messageBubble;
        public TextView btnTranslate;
        public ViewGroup messageContentContainer;
        public LinearLayout messageContainer;

        public OtherMessageHolder(@NonNull View itemView) {
            super(itemView);
            messageContentContainer = (ViewGroup) itemView.findViewById(R.id.layout_contact_book_message_content);

            messangeContent = (LinearLayout) itemView.findViewById(R.id.messenger_message_content);
            messageContainer = (LinearLayout) itemView.findViewById(R.id.messenger_message_container);
            messageDate = (TextView) itemView.findViewById(R.id.contactbook_message_datetime);
            messageOwnerName = (TextView) itemView.findViewById(R.id.contact_book_message_person_name);
            messageOwnerProfilePicture = (RoundedNetworkImageView) itemView.findViewById(R.id.contact_book_profile_picture);
            messageBubble = (TextView) itemView.findViewById(R.id.contact_book_message);
            btnTranslate = (TextView) itemView.findViewById(R.id.messenger_messege_tbn_translate);
        }

        /**
         * The button appears only when some child on the current profile has the auto-translation
         * feature. Its label says "original" while a translation is stored on the message and
         * "translate" otherwise. Each call sets a fresh click listener for this message.
         */
        private void activateTranslationButton(ContactBookMessagePost message) {
            Profile currentProfile = Profile.getInstance();
            if (currentProfile.doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION)) {
                if (message.translated != null) {
                    btnTranslate.setText(context.getString(R.string.feed_cell_button_original));
                } else {
                    btnTranslate.setText(context.getString(R.string.feed_cell_button_translate));
                }
                btnTranslate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every click runs translateMessage, which toggles between translating and
                        // reverting based on message.translated.
                        translateMessage(message, message.getMessage());
                    }
                });
                btnTranslate.setVisibility(View.VISIBLE);
            } else {
                btnTranslate.setVisibility(View.GONE);
            }
        }

        /**
         * Uses the stored translation's content when present, otherwise the original text.
         * removeAllViews runs first so toggling replaces the bubble instead of adding another.
         */
        private void addBubble(ContactBookMessagePost message) {
            String messageBody = message.translated != null ? message.translated.getContent() : message.getMessage();
            messangeContent.removeAllViews();

            ContactBookMessageBubbleView messengerMessageBubbleView = new ContactBookMessageBubbleView(context, false, messageBody);
            messangeContent.addView(messengerMessageBubbleView);
            // The bubble is added even for empty text, but its container is hidden so no empty
            // bubble shows.
            if (TextUtils.isEmpty(messageBody)) {
                messageContainer.setVisibility(View.GONE);
            } else {
                messageContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Redraws through addBubble, which chooses the text from message.translated.
         */
        private void showTranslatedText(ContactBookMessagePost message, String text) {

            addBubble(message);
        }

        /**
         * With no translation stored, it requests one into the app language and redraws on
         * success. With one stored, it clears it and redraws the original. The state lives on the
         * message, so it survives rebinding.
         */
        private void translateMessage(ContactBookMessagePost message, String newMessage) {
            if (message.translated == null) {
                TranslationRequest translationRequest = new TranslationRequest(message.getMessage(), LocaleUtils.getAppLanguage(ApplicationContext.getInstance()));
                VolleyFeedHandles contactHandles = new VolleyFeedHandles(context);
                contactHandles.translate(translationRequest, new NetworkListener<TranslationResponse>() {

                    @Override
                    public void onError(String errorMessage, int errorStatus) {
                        // Any translation failure shows the same fixed error code, whatever
                        // errorMessage or errorStatus is received.
                        AlertManager.showErrorCode(context, "405");
                    }

                    @Override
                    public void acceptResponse(TranslationResponse object) {
                        // The empty first argument and the translated text form the Translated
                        // object that addBubble and activateTranslationButton read.
                        Translated translation = new Translated("", object.getTranslation());
                        message.translated = translation;
                        addBubble(message);
                        // Runs after the async response, so the label flips to "original" only
                        // once the translation has arrived.
                        activateTranslationButton(message);
                    }
                });

            } else {
                message.translated = null;
                activateTranslationButton(message);
                showTranslatedText(message, newMessage);
            }
        }


        public void bind(ContactBookMessagePost message) {
            messageOwnerProfilePicture.setInitials(GeneralUtils.getInitials(message.getPublisherName()));
            final String publisherPortrait = message.getPublisherPortrait();
            DebugLogger.loadImage(messageOwnerProfilePicture, publisherPortrait);
            message.setPublishDateString(getDateStringToPresent(message.getPublishDateTime()));
            messageDate.setText(message.getPublishDateString());
            String firstName = StringUtil.getFirstName(message.getPublisherName());
            if (firstName != null)
                messageOwnerName.setText(firstName);

            // The button label is set before the bubble is drawn, and both read the same
            // message.translated state.
            activateTranslationButton(message);
            showTranslatedText(message, message.getMessage());

            // Same image/file split as in MyMessageHolder, with false marking the other side.
            for (final ContactBookMessageAttachment attachment : message.getAttachments()) {
                if (GeneralUtils.isFileAnImage(attachment.getFileExtension())) {
                    ContactBookImageView imageView = new ContactBookImageView(context);
                    imageView.init(attachment, false);
                    messageContentContainer.addView(imageView);
                } else {
                    ContactBookMessageFileView fileView = new ContactBookMessageFileView(context);
                    fileView.init(attachment, false);
                    messageContentContainer.addView(fileView);
                }
            }

        }
    }

    /**
     * Footer row listing who has viewed the latest comment.
     */
    public class SeenByUserHolder extends RecyclerView.ViewHolder {
        public RoundedNetworkImageView imageView = new RoundedNetworkImageView(context);
        public LinearLayout seenByText;

        public SeenByUserHolder(@NonNull View itemView) {
            super(itemView);
            seenByText = (LinearLayout) itemView.findViewById(R.id.contactbook_seen_layout);
        }

        public void bind(List<ViewsOfLatestComment> seenByArray) {
            // Adds a view only when someone has seen it, so the footer row stays empty for an
            // empty list.
            if (seenByArray.size() != 0) {
                ContactBookSeenByView contactBookSeenByView = new ContactBookSeenByView(context);
                // VIEW_TYPE_SEEN_BY is passed through as the init argument.
                contactBookSeenByView.init(seenByArray, VIEW_TYPE_SEEN_BY);
                seenByText.addView(contactBookSeenByView);
            }
        }
    }

    /**
     * The id equals the position, so a row's id shifts when posts are inserted or removed before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
