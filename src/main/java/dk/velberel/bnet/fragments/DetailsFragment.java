/*
 * Shows the detail screen for a single feed item, which arrives as the serialized "feeditem"
 * argument. getRealView inflates the layout and reads the item, then creates the download manager
 * and runs initViews, setupViews and handleFeedItemType in that order, because the later steps use
 * the views that initViews looks up. The header, the collage and an attachment gallery come first;
 * a meal plan text, overview rows or an activity view is then added depending on the item's type.
 * Tapping the header's attachment entry lists file names, and choosing one downloads that
 * attachment from BASE_DOWNLOAD_URL followed by its Id. The chosen attachment index is kept in
 * lastWhich so a permission result can start the same download again.
 */
package dk.velberel.bnet.fragments;

import common.util.debug.log.DebugLogger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.dialoggallery.DialogGalleryView;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.DetailsContentHeader;
import dk.velberel.bnet.feed.views.OverviewRowView;
import dk.velberel.bnet.feed.views.SubActivityView;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public class DetailsFragment extends BaseFragment {

    public View mainView;
    public DetailsContentHeader detailsContentHeader;
    public CollageView collageView;
    public LinearLayout detailsContainerLayout;

    public DialogGalleryView dialogGalleryView;

    public FeedItem feedItem;

    public FileAttachmentDownloadManager attachmentManager;
    /**
     * The download URL is this prefix with the attachment Id appended directly, with no separator
     * added; for example, Id 42 becomes the prefix followed by 42.
     */
    public static final String BASE_DOWNLOAD_URL = "https://api.example/attachment/";
    /**
     * Index into getAttachments() of the attachment chosen most recently, or -1 when there is
     * none; onRequestPermissionsResult reads it.
     */
    public int lastWhich = -1;

    @Override
    public View getRealView(final LayoutInflater inflater,
                            final ViewGroup container,
                            final Bundle savedInstanceState) {


        mainView = inflater.inflate(R.layout.fragment_details, container, false);

        // The caller must store the item as a Serializable under the key "feeditem".
        feedItem = (FeedItem) getArguments().getSerializable("feeditem");

        // Without an item, the bare layout is returned, no views are wired and attachmentManager
        // stays null.
        if (feedItem == null) {
            return mainView;
        }

        // Created before the views are wired, because buildDialog and both setupDownload methods
        // use it.
        attachmentManager = new FileAttachmentDownloadManager(getActivity());
        initViews();
        setupViews();
        handleFeedItemType();

        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        detailsContentHeader = (DetailsContentHeader) mainView.findViewById(R.id.fragment_details_header);
        detailsContentHeader.shouldFilterMediaFromAttachments = true;
        collageView = (CollageView) mainView.findViewById(R.id.fragment_details_collage);
        detailsContainerLayout = (LinearLayout) mainView.findViewById(R.id.fragment_details_container);

        dialogGalleryView = (DialogGalleryView) mainView.findViewById(R.id.dialog_gallery_container);
    }

    private void setupViews() {

        // The header's attachment click opens the file-name dialog through buildDialog.
        detailsContentHeader.initDetails(feedItem, new DetailsContentHeader.AttachmentClickListener() {
            @Override
            public void onAttachmentClick() {
                buildDialog();
            }
        }, true);
        collageView.initCollage(feedItem.mediaItems);

        handleDialogGallery();
    }

    private void handleDialogGallery() {


        // The gallery stays visible only when the item has attachments and their conversion gives
        // a non-empty array; every other path sets it to GONE.
        if (feedItem instanceof IAttachmentFeedItem) {
            // getAttachments() is an empty array, never null, when the item has no attachments.
            if (((IAttachmentFeedItem) feedItem).getAttachments().length > 0) {
                dialogGalleryView.setVisibility(View.VISIBLE);
                final FeedAttachment[] attachments = ((IAttachmentFeedItem) feedItem).getAttachments();
                MediaItem[] tempMediaItems = new MediaUtil().convertAttachmentsToMediaItems(attachments);
                dialogGalleryView.addMediaItems(tempMediaItems);

                // The gallery is made visible first and hidden again when the conversion yields an
                // empty array; a null result leaves it visible.
                if (tempMediaItems != null && tempMediaItems.length == 0) {
                    dialogGalleryView.setVisibility(View.GONE);
                }
            } else {
                dialogGalleryView.setVisibility(View.GONE);
            }
        } else {
            dialogGalleryView.setVisibility(View.GONE);
        }
    }

    private void handleFeedItemType() {
        if (feedItem instanceof MealPlanFeedItem) {
            String mealPlanText = "";
            MealPlanFeedItem mealPlanFeedItem = ((MealPlanFeedItem) feedItem);

            // Days 0 to 6 also index R.array.days, so that array needs at least seven entries.
            for (int mealDay = 0; mealDay < 7; mealDay++) {
                final String lunch = mealPlanFeedItem.getLunchString(mealDay);
                final String afternoon = mealPlanFeedItem.getAfternoonString(mealDay);

                final String lunchTag = context.getString(R.string.MealPlanLunch);
                final String afternoonTag = context.getString(R.string.MealPlanAfternoon);

                // A day with neither a lunch nor an afternoon string adds nothing. For example,
                // lunch "Soup" with no afternoon value adds a newline, the day name, a newline,
                // the lunch tag, " Soup" and a final newline.
                if (!TextUtils.isEmpty(lunch) || !TextUtils.isEmpty(afternoon)) {
                    mealPlanText += "\n" + context.getResources().getStringArray(R.array.days)[mealDay];
                    if (!TextUtils.isEmpty(lunch)) {
                        mealPlanText += "\n" + lunchTag + " " + lunch;
                    }

                    if (!TextUtils.isEmpty(afternoon)) {
                        mealPlanText += "\n" + afternoonTag + " " + afternoon + "\n";
                    } else {
                        mealPlanText += "\n";
                    }
                }
                // This is reassigned on every pass with the text gathered so far, so after the
                // loop it holds all days behind a leading newline.
                feedItem.additionalContent = "\n" + mealPlanText;
            }
        } else if (feedItem instanceof OverviewFeedItem) {
            int number = 0;
            OverviewFeedItem ofi = (OverviewFeedItem) feedItem;

            detailsContentHeader.setSecondHeaderVisibility(View.GONE);
            // Every row gets a 10dp left margin, and only the first row gets a negative top margin
            // of twice 10dp, which pulls it upward.
            for (OverviewSubType ost : ofi.getItems()) {
                OverviewRowView orv = new OverviewRowView(getContext());
                orv.init(ost, ofi.getDisplayName());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(Converter.dpToPx(getContext(), 10), number == 0 ? -2 * Converter.dpToPx(getActivity(), 10) : 0, 0, 0);
                orv.setLayoutParams(lp);
                detailsContainerLayout.addView(orv);
                number++;
            }
        } else if (feedItem instanceof ActivityFeedItem) {
            SubActivityView subActivityView = new SubActivityView(getActivity());
            subActivityView.initData((ActivityFeedItem) feedItem);
            detailsContainerLayout.addView(subActivityView);
        }

        feedItem = feedItem;
    }

    private void buildDialog() {

        // The dialog's which index counts positions in this name list, not in the attachments
        // array.
        final List<String> fileNames = attachmentManager.getNoneMediaFilenames(((IAttachmentFeedItem) feedItem).getAttachments());

        ViewUtils.createAndShowStringDialog(getContext(), getContext().getString(R.string.details_fragment_downloading_file), fileNames, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(final int which) {
                final FeedAttachment[] attachments = ((IAttachmentFeedItem) feedItem).getAttachments();
                final String fileName = fileNames.get(which);
                FeedAttachment baseAttachment = null;
                int attachmentIndex = -1;
                // When several titles match, the last one wins. When none match, nothing is
                // downloaded and lastWhich is reset to -1 below.
                for (int i = 0; i < attachments.length; i++) {
                    FeedAttachment attachment = attachments[i];
                    if (attachment.Title == fileName) {
                        baseAttachment = attachment;
                        attachmentIndex = i;
                    }
                }

                // An attachment index is stored here, not the dialog position, because
                // setupDownload(int) indexes getAttachments().
                lastWhich = attachmentIndex;
                if (baseAttachment != null) {
                    setupDownload(baseAttachment);
                }
            }
        });
    }

    /**
     * Builds the same URL as setupDownload(int), but takes the attachment directly instead of
     * looking it up by index.
     */
    private void setupDownload(final FeedAttachment attachment) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(BASE_DOWNLOAD_URL);
        stringBuilder.append(attachment.Id);

        final String url = stringBuilder.toString();
        attachmentManager.downloadFileAndLaunch(attachment, url);
    }


    /**
     * Whatever the grant result, a download is started again for the last chosen attachment, if
     * there is one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLogger.log("onRequestPermissionsResult DetailsFragment: ", requestCode);
        if (lastWhich != -1) {
            setupDownload(lastWhich);
        }

    }

    @Override
    public void normalResume() {

    }

    /**
     * Copies the reply list and the remaining participant spots into the shown item without
     * rebuilding any views; feedItem must be an ActivityFeedItem or the cast throws.
     */
    public void updateActivity(ActivityFeedItem aFeedItem) {
        ((ActivityFeedItem) feedItem).Replies = aFeedItem.Replies;
        ((ActivityFeedItem) feedItem).participantSpotsLeft = aFeedItem.participantSpotsLeft;
    }

    /**
     * which must be a valid index into getAttachments(); lastWhich supplies it after a permission
     * result.
     */
    private void setupDownload(final int which) {
        final BaseAttachment attachment = ((IAttachmentFeedItem) feedItem).getAttachments()[which];

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(BASE_DOWNLOAD_URL);
        stringBuilder.append(attachment.Id);

        final String url = stringBuilder.toString();
        attachmentManager.downloadFileAndLaunch(attachment, url);
    }
}
