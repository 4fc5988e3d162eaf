/*
 * Shows the details of one calendar item, loading its content by item type. The caller sets bci
 * before the view is built. getRealView then shows the loading bar and getData sends a
 * type-specific request. Each successful result is stamped with dates and recipients from the
 * calendar item and passed to initViewWithData. That method builds the collage, the type-specific
 * section, the header and the attachment gallery, and stores the result in feedItem. Health status
 * and daily messages are built locally without a request. Attachment downloads go through
 * attachmentManager, and the index chosen in the dialog is kept so the download can be retried
 * after a permission result.
 */
package dk.velberel.bnet.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DailyMessageCalendarItem;
import dk.velberel.bnet.feed.dialoggallery.DialogGalleryView;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.DailyMessageFeedItem;
import dk.velberel.bnet.feed.model.DiaryFeedItem;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.DetailsContentHeader;
import dk.velberel.bnet.feed.views.SubActivityView;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

/**
 * Detail fragment for a calendar item.
 * This fragment differentiates the detail view based on the type of the item.
 *
 */
public class CalendarDetailsFragment extends BaseFragment {

    //The base url to download attachments
    public static final String BASE_DOWNLOAD_URL = "https://api.childcare.example/attachment/";

    //Attachment system that handle downloads
    public FileAttachmentDownloadManager attachmentManager;

    //Collage that shows the media content
    public CollageView cv;

    //The bar that shows the loading content of the calendar items
    public LinearLayout loadingBar;

    //Detail Header of the content
    public DetailsContentHeader dch;

    //Base item for the calendar events
    public BaseCalendarItem bci;

    //index of the last selected attachment, -1 if none
    public int lastWhich = -1;

    //Icon that indicates the playdate status
    public ImageView statusIcon;

    //The loaded feed item shown in the details
    public FeedItem feedItem;

    //Gallery view that shows the attachments of the item
    public DialogGalleryView dialogGalleryView;

    /**
     * Nothing is refreshed on resume; data is loaded only when the view is created.
     */
    @Override
    public void normalResume() {

    }

    /**
     * With no calendar item assigned, the bare layout is returned and no request is made, so bci
     * must be set before the fragment's view is built.
     */
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_details, container, false);
        if (bci == null){
            return mRoot;
        }
        loadingBar = (LinearLayout) mRoot.findViewById(R.id.fragment_details_progress);
        // The loading bar stays visible until a result builds the view or a request fails.
        loadingBar.setVisibility(View.VISIBLE);
        // Every branch of getData either hides the loading bar itself or reaches initViewWithData,
        // which hides it, so loadingBar must be assigned before this call.
        getData(mRoot);
        return mRoot;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the view exists, so the attachment dialog and download
        // retries always have a manager to use.
        attachmentManager = new FileAttachmentDownloadManager(getActivity());
    }

    /**
     * Gets the content of the item with an api call
     * each item has their own function to make specifik calls to pull the correct data
     * @param mRoot
     */
    private void getData(final View mRoot) {
        // An item type without a case here starts no request, and the loading bar stays visible.
        switch (bci.itemType) {
            case Activity:
                getActivityItem(mRoot);
                break;
            case Playdate:
                getPlaydateItem(mRoot);
                break;
            case Diary:
                getDiaryItem(mRoot);
                break;
            case Invitation:
                getInvitationItem(mRoot);
                break;
            case MealPlan:
                getMealPlanItem(mRoot);
                break;
            case ParentDialog:
                getParentDialogItem(mRoot);
                break;
            case HealthStatus:
                setupHealthStatusView(mRoot, bci);
                break;
            case DailyMessage:
                getDailyMessageItem(mRoot);
                break;
        }
    }

    /**
     * Invitations are fetched as ActivityFeedItem, so initViewWithData takes the activity branch
     * and adds a SubActivityView for them.
     */
    private void getInvitationItem(final View mRoot) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.getInvitation(bci.Id, new NetworkListener<ActivityFeedItem>() {
            @Override
            public void acceptResponse(ActivityFeedItem response) {
                // The calendar item's start date and recipients replace the values in the server
                // response, so the details match the calendar entry that was tapped.
                response.publishDate = bci.startDate;
                response.recipientUserIds = bci.getRecipientIds();

                initViewWithData(response, mRoot);
            }

            @Override
            public void onError(String uid, int errorType) {
                // On failure only the loading bar is hidden; no message is shown and the details
                // area stays empty.
                loadingBar.setVisibility(View.GONE);
                return;
            }
        });
    }

    private void getDailyMessageItem(final View mRoot) {
        // Daily messages need no request; the feed item is built straight from the calendar item's
        // message and start date. The details header reads the content; the message itself is
        // shown below it.
        DailyMessageFeedItem response = new DailyMessageFeedItem();

        // This cast requires the item to be a DailyMessageCalendarItem whenever its type is
        // DailyMessage.
        response.message = ((DailyMessageCalendarItem)bci).Message;
        response.content = "";
        response.publishDate = bci.startDate;

        initViewWithData(response, mRoot);
    }

    private void getMealPlanItem(final View mRoot) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.getMealPlan(bci.Id, new NetworkListener<MealPlanFeedItem>() {
            @Override
            public void acceptResponse(MealPlanFeedItem response) {
                // Same stamping as the other requests, so the meal plan header shows the calendar
                // date rather than the server's.
                response.publishDate = bci.startDate;
                response.recipientUserIds = bci.getRecipientIds();
                initViewWithData(response, mRoot);
            }

            @Override
            public void onError(String uid, int errorType) {
                loadingBar.setVisibility(View.GONE);
                return;
            }
        });
    }

    /**
     * Diary entries take no type-specific branch in initViewWithData; only the collage, header and
     * gallery are filled.
     */
    private void getDiaryItem(final View mRoot) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.getDiary(bci.Id, new NetworkListener<DiaryFeedItem>() {
            @Override
            public void acceptResponse(DiaryFeedItem response) {
                response.publishDate = bci.startDate;
                response.recipientUserIds = bci.getRecipientIds();

                initViewWithData(response, mRoot);
            }

            @Override
            public void onError(String uid, int errorType) {
                loadingBar.setVisibility(View.GONE);
                return;
            }
        });
    }


    /**
     * Built synchronously from the calendar item itself. The header and collage are hidden, and
     * feedItem is left unset, so no attachment dialog or gallery is set up for health status.
     */
    private void setupHealthStatusView(final View mRoot, BaseCalendarItem hsfi) {
        SubActivityView sv = new SubActivityView(getActivity());
        sv.initData(hsfi);
        LinearLayout ll = (LinearLayout) mRoot.findViewById(R.id.fragment_details_container);
        ll.addView(sv);
        dch = (DetailsContentHeader) mRoot.findViewById(R.id.fragment_details_header);
        dch.setVisibility(View.GONE);
        cv = (CollageView) mRoot.findViewById(R.id.fragment_details_collage);
        cv.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Gets the activity item
     * @param mRoot
     */
    private void getActivityItem(final View mRoot) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());

        // Unlike the other requests, the id is passed as a string, and the calendar dates go into
        // startTime and endTime instead of publishDate.
        vfh.getActivity("" + bci.Id, new NetworkListener<ActivityFeedItem>() {
            @Override
            public void acceptResponse(ActivityFeedItem response) {
                response.startTime = bci.startDate;
                response.endTime = bci.endDate;
                response.recipientUserIds = bci.getRecipientIds();

                initViewWithData(response, mRoot);
            }

            @Override
            public void onError(String uid, int errorType) {
                loadingBar.setVisibility(View.GONE);
                return;
            }
        });
    }

    private void getPlaydateItem(final View mRoot) {

        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.getPlaydate(bci.Id, new NetworkListener<PlaydateInvitation>() {
            @Override
            public void acceptResponse(PlaydateInvitation response) {
                response.publishDate = bci.startDate;
                response.recipientUserIds = bci.getRecipientIds();
                // The first recipient is taken as the child the invitation is relevant for; an
                // empty recipient array makes this index throw.
                response.relavantFor = bci.getRecipientIds()[0];

                initViewWithData(response, mRoot);
            }

            @Override
            public void onError(String uid, int errorType) {
                loadingBar.setVisibility(View.GONE);
                return;
            }
        });
    }

    /**
     * Gets the parent dialog entries and initializes the overview of the dialog
     * @param mRoot
     */
    private void getParentDialogItem(final View mRoot) {

        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        // Parent dialog entries are loaded through the conference endpoint and shown as a
        // ConferenceFeedItem.
        vfh.getConference(bci.Id, new NetworkListener<ConferenceFeedItem>() {
            @Override
            public void acceptResponse(ConferenceFeedItem response) {
                response.publishDate = bci.startDate;
                response.recipientUserIds = bci.getRecipientIds();
                initViewWithData(response, mRoot);
            }

            @Override
            public void onError(String uid, int errorType) {
                loadingBar.setVisibility(View.GONE);
                return;
            }
        });

    }


    /**
     * implements the status that is set within the Items and updates the view.
     * @param response
     */
    private void setupStatus(PlaydateInvitation response) {
        PlaydateAnswer answer = getAnswer(response);
        // The host check comes first, so a host child gets the host icon even if an answer exists
        // for it. Otherwise the answer decides between attending and not attending, and a missing
        // answer or any other answer type falls through to the no-reply icon.
        if (response.relavantFor == response.HostChildId.Id) {
            statusIcon.setImageResource(R.drawable.playdate_host_border);
        } else if (answer != null && answer.Answer == PlaydateAnswer.AnswerType.Attending) {
            statusIcon.setImageResource(R.drawable.playdate_attending_border);
        } else if (answer != null && answer.Answer == PlaydateAnswer.AnswerType.NotAttending) {
            statusIcon.setImageResource(R.drawable.playdate_not_attending_border);
        } else {
            statusIcon.setImageResource(R.drawable.playdate_noreply_border);
        }
    }


    /**
     * Returns the PlaydateAnswer based on the userId
     *
     * @param response
     * @return
     */
    private PlaydateAnswer getAnswer(PlaydateInvitation response) {
        // Returns the first answer whose InviteeId equals relavantFor, or null when none matches;
        // duplicates after the first are ignored.
        List<PlaydateAnswer> answers = response.Answers;
        for (PlaydateAnswer playdateAnswer : answers) {
            if (playdateAnswer.InviteeId == response.relavantFor) {
                return playdateAnswer;
            }
        }
        return null;
    }

    /**
     * Returns the PlaydateAnswer of the given invitee from the list
     */
    private PlaydateAnswer getAnswer(int inviteeId, List<PlaydateAnswer> answers) {
        // Same linear search as above, but with the invitee id given by the caller instead of
        // taken from the invitation.
        for (PlaydateAnswer playdateAnswer : answers) {
            if (playdateAnswer.InviteeId == inviteeId) {
                return playdateAnswer;
            }
        }
        return null;
    }


    /**
     * Makes an AlertDialog that list the attachment a which the user can press to download
     */
    private void buildDialog() {
        // Opened from the header's attachment click, so feedItem is already set; it must implement
        // IAttachmentFeedItem or this cast throws.
        IAttachmentFeedItem aFeedItem = (IAttachmentFeedItem) feedItem;
        final List<String> filenames = attachmentManager.getFileNames(aFeedItem.getAttachments());

        ViewUtils.createAndShowStringDialog(getContext(), getContext().getString(R.string.calendar_details_download_file), filenames, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int which) {
                // The choice is stored before downloading so onRequestPermissionsResult can repeat
                // the same download after a permission prompt.
                lastWhich = which;
                setupDownload(lastWhich);
            }
        });
    }


    private void setupDownload(int which) {
        IAttachmentFeedItem aFeedItem = (IAttachmentFeedItem) feedItem;
        // which is an index into the same attachment array the dialog's file names were built
        // from.
        BaseAttachment attachment = aFeedItem.getAttachments()[which];
        // The URL is the base constant followed by the attachment Id; for example, Id 42 gives the
        // base path ending in attachment/42.
        String urlResolved = BASE_DOWNLOAD_URL + attachment.Id;
        attachmentManager.downloadFileAndLaunch(attachment, urlResolved);
    }


    /**
     * Method that initiates the view where the data is
     *
     * @param response the response from the server
     * @param mRoot    the root of the view, to get sub views
     */
    private void initViewWithData(FeedItem response, View mRoot) {
        cv = (CollageView) mRoot.findViewById(R.id.fragment_details_collage);

        // The collage is filled for every item type that reaches this method, before any
        // type-specific content is added.
        cv.initCollage(response.mediaItems);

        LinearLayout linearRoot = (LinearLayout) mRoot.findViewById(R.id.fragment_details_container);
        // Add activity specific stuff
        if(response instanceof MealPlanFeedItem) {
            String additionalInfo = "";
            MealPlanFeedItem item = (MealPlanFeedItem) response;

            // One pass for each of the seven entries in R.array.days. A day is added only if its
            // lunch or afternoon text is non-empty. For example, lunch "Soup" and afternoon
            // "Fruit" on day i add "\n" + days[i] + "\nSoup\nFruit\n".
            for (int i = 0; i < 7; i++) {
                String lunch = item.getLunchString(i);
                String afternoon = item.getAfternoonString(i);
                if ((lunch != null && !lunch.equals("")) || (afternoon != null && !afternoon.equals(""))) {
                    additionalInfo += "\n";
                    additionalInfo += context.getResources().getStringArray(R.array.days)[i];
                    additionalInfo += "\n";
                    additionalInfo += lunch;
                    additionalInfo += "\n";
                    additionalInfo += afternoon;
                    additionalInfo += "\n";
                }

            }

            // A newline is always prepended, so a plan with no filled-in days still sets
            // additionalContent to a single newline.
            response.additionalContent = "\n" + additionalInfo;
        } else if(response instanceof ActivityFeedItem) {
            SubActivityView sv = new SubActivityView(getActivity());
            sv.initData((ActivityFeedItem) response);

            // Activity and invitation results get an extra SubActivityView appended below the
            // collage in the details container.
            linearRoot.addView(sv);
        } else if (response instanceof DailyMessageFeedItem) {
            SubActivityView sv = new SubActivityView(getActivity());
            sv.initData((DailyMessageFeedItem) response);

            linearRoot.addView(sv);
        }

        // The loading bar is hidden only after the type-specific views are added, so partial
        // content is not shown while it is visible.
        loadingBar.setVisibility(View.GONE);

        // feedItem is stored before the header is set up, because the attachment click handler and
        // handleDialogGallery both read it.
        feedItem = response;
        dch = (DetailsContentHeader) mRoot.findViewById(R.id.fragment_details_header);

        dch.initDetails(response, new DetailsContentHeader.AttachmentClickListener() {
            @Override
            public void onAttachmentClick() {
                buildDialog();
            }
        }, true);

        dialogGalleryView = (DialogGalleryView) mRoot.findViewById(R.id.dialog_gallery_container);

        handleDialogGallery();
    }

    /**
     * The gallery is shown only for items implementing IAttachmentFeedItem with at least one
     * attachment. It is hidden again if converting the attachments yields an empty media array.
     */
    private void handleDialogGallery() {
        if (feedItem instanceof IAttachmentFeedItem) {

            IAttachmentFeedItem aFeedItem = (IAttachmentFeedItem) feedItem;

            if ((aFeedItem).getAttachments().length > 0) {
                dialogGalleryView.setVisibility(View.VISIBLE);
                FeedAttachment[] feedAttachments = aFeedItem.getAttachments();
                MediaUtil mediaUtil = new MediaUtil();
                MediaItem[] mediaItems = mediaUtil.convertAttachmentsToMediaItems(feedAttachments);
                dialogGalleryView.addMediaItems(mediaItems);
                if (mediaItems != null && mediaItems.length == 0) {
                    dialogGalleryView.setVisibility(View.GONE);
                }
            } else {
                dialogGalleryView.setVisibility(View.GONE);
            }
        } else {
            dialogGalleryView.setVisibility(View.GONE);
        }
    }

    /**
     * The last chosen attachment is downloaded again for any request code and any grant result, as
     * long as a choice was made earlier.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String message = "onRequestPermissionsResult DetailsFragment: " + requestCode;
        // retry the download that was waiting for the permission
        if (lastWhich != -1) {
            setupDownload(lastWhich);
        }
    }

    /**
     * Copies the replies and remaining participant spots into the loaded item without rebuilding
     * the views. feedItem must already hold an ActivityFeedItem, which is loaded for activity and
     * invitation items.
     */
    public void updateActivity(ActivityFeedItem afi) {
        ((ActivityFeedItem) feedItem).Replies = afi.Replies;
        ((ActivityFeedItem) feedItem).participantSpotsLeft = afi.participantSpotsLeft;
    }
}
