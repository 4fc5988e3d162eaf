/*
 * Fills one feed item's title, date, recipient pictures and body text into views inflated from a
 * shared layout, and offers a translate toggle. init shows the trimmed teaser for list rows, and
 * initDetails shows the full HTML body with tappable links. Both first run initHeader, which picks
 * the date format by item type and hides the whole view for daily messages. The item's translated
 * field is the state shared by the translation methods. activateTranslationButton sets the button
 * label and wires its click, translateFeedItem fills or clears that field, and showTranslatedText
 * redraws header and content from it.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.DailyMessageFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.translation.Translated;
import dk.velberel.bnet.models.translation.TranslationRequest;
import dk.velberel.bnet.models.translation.TranslationResponse;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.State.StateManager;

import java.text.SimpleDateFormat;

/**
 * Shows the header and content of the given feed item.
 */
public class HeaderContentView extends RelativeLayout {

    //region Properties
    public TextView header;
    public TextView content;
    public TextView readMore;
    public TextView date;
    public HeaderProfilePicture profilePicture;
    public ImageView attachment;
    public TextView btnTranslate;
    //endregion

    //region Getters
    public TextView getHeaderView(){
        return this.header;
    }
    //endregion

    //region Constructors
    public HeaderContentView(Context context) {
        super(context);
        inflate(context, R.layout.feed_shared_content, this);
    }

    public HeaderContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.feed_shared_content, this);
    }
    //endregion

    //region Overrides
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        header = (TextView) findViewById(R.id.feed_shared_content_header);
        date = (TextView) findViewById(R.id.feed_shared_content_date);
        content = (TextView) findViewById(R.id.feed_shared_content_content);
        readMore = (TextView) findViewById(R.id.feed_shared_content_readmore);
        profilePicture = (HeaderProfilePicture) findViewById(R.id.feed_shared_content_profile_picture);
        // initHeader checks this field for null before using it, unlike the other views bound
        // here.
        attachment = (ImageView)findViewById(R.id.feed_shared_content_attachment);
        btnTranslate = (TextView)findViewById(R.id.feed_button_translate);
    }
    //endregion

    //region Setters
    public void setDate(String date){
        // Guarded so a layout without the date view ignores the call instead of failing.
        if(this.date != null){
            this.date.setText(date);
        }
    }
    //endregion

    //region Privates
    private void initHeader(FeedItem item){
        Boolean showHeader = false;
        header.setText(item.getTitle());
        // The date line depends on item type. An activity shows its start as day, month name, year
        // and time, then " - " and only the end time. Other items show just the publish day. Month
        // names follow the default locale of SimpleDateFormat.
        if (item instanceof ActivityFeedItem) {
            ActivityFeedItem activityFeedItem = (ActivityFeedItem)item;
            SimpleDateFormat activityDateFormat = new SimpleDateFormat("dd. MMMM yyyy HH:mm");
            SimpleDateFormat activityTimeFormat = new SimpleDateFormat("HH:mm");
            date.setText(activityDateFormat.format(activityFeedItem.startTime) + " - " + activityTimeFormat.format(activityFeedItem.endTime));
            showHeader = true;
        } else if (item instanceof DailyMessageFeedItem) {
            SimpleDateFormat messageDateFormat = new SimpleDateFormat("d. MMMM yyyy");
            date.setText(messageDateFormat.format(item.getPublishDate()));
            // Daily messages keep the date text, but showHeader false leads to the else branch
            // below, which hides this entire view, content and translate button included.
            showHeader = false;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM yyyy");
            date.setText(dateFormat.format(item.getPublishDate()));
            showHeader = true;
        }

        if (showHeader){
            profilePicture.init(item);
            if(attachment != null) {
                // Reset first so an item without attachments never keeps the icon from an earlier
                // bind; INVISIBLE still reserves its space.
                attachment.setVisibility(INVISIBLE);
                if (item instanceof IAttachmentFeedItem) {
                    // Visible only for a non-null, non-empty attachment array; a zero-length array
                    // stays invisible.
                    attachment.setVisibility(((IAttachmentFeedItem) item).getAttachments() != null && ((IAttachmentFeedItem) item).getAttachments().length > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        else{
            setVisibility(GONE);
        }
    }
    //endregion

    //region Publics
    /**
     * Finds the html content and attachments to inflate the view with.
     * @param item a feed items to gather data from.
     */
    public void init(FeedItem item, Boolean shouldShowTranslation){
        initHeader(item);

        // Trimming makes a whitespace-only teaser count as empty below; a null teaser stays null.
        String contentText = item.getTeaser() != null ? item.getTeaser().trim() : item.getTeaser();
        if (contentText == null || contentText.length() == 0){
            content.setVisibility(GONE);
        }else{
            content.setVisibility(VISIBLE);
            String additionalContent = item.additionalContent != null ? item.additionalContent : "";
            // Additional content is appended with no separator, so teaser "Hi" and additional "
            // more" show as "Hi more".
            content.setText(contentText + additionalContent);
        }

        readMore.setVisibility(item.hasMore ? VISIBLE : GONE);

        if(shouldShowTranslation){
            // The trimmed teaser becomes the untranslated fallback; if the button is activated,
            // showTranslatedText may replace the text set above.
            activateTranslationButton(item, contentText);
        }
    }

    /**
     * Initializes this instance for it to be displayed in a details form only, i.e. with the additional controls such as html content fields.
     * @param item the item
     */
    public void initDetails(FeedItem item, Boolean shouldShowTranslation){
        initHeader(item);

        // From API 24 on, the flagged fromHtml overload is used; older versions only have the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            content.setText(Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY));
        }else{
            content.setText(Html.fromHtml(item.getContent()));
        }
        content.setClickable(true);
        // LinkMovementMethod lets links parsed from the HTML respond to taps inside the TextView.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        final String contentString = content.getText().toString();
        // Kept as a CharSequence so its spans, such as links, can be restored after
        // showTranslatedText overwrites content with plain text.
        final CharSequence styledContent = content.getText();
        readMore.setVisibility(GONE);

        String contentText;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // A second parse reduced to a plain String, used as the untranslated text for the
            // toggle and the fallback display.
            contentText =  Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY).toString();
        } else{
            contentText =  Html.fromHtml(item.getContent()).toString();
        }

        if(shouldShowTranslation){
            activateTranslationButton(item, contentText);
        }

        // Runs even when translation is off; without a translation the styled text set above,
        // plus any additional content, is shown again afterwards.
        showTranslatedText(item, contentText);
        if(item.translated == null){
            String additionalContent = item.additionalContent != null ? item.additionalContent : "";
            // TextUtils.concat keeps the spans of styledContent, whereas the String concatenation
            // in showTranslatedText would drop them.
            content.setText(TextUtils.concat(styledContent, additionalContent));
        }
    }
    //endregion

    //region Privates
    private void activateTranslationButton(final FeedItem item, final String noneTranslatedContent) {
        // The button shows only when some child in the profile has the AUTO_TROANSLATION feature
        // and the raw item content is non-empty. Otherwise the button is hidden and the content is
        // left as it is.
        if(Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION) &&
                item.content != null && item.content.length() > 0) {

            // Set text to show if text is translated or not. Either 'translate' or 'show original'
            if(item.translated != null) {
                // The label reflects the current state, so a translated item offers the original
                // and an untranslated one offers translation.
                btnTranslate.setText(getContext().getString(R.string.feed_cell_button_original));
            } else {
                btnTranslate.setText(getContext().getString(R.string.feed_cell_button_translate));
            }

            // Each bind replaces the listener, so a click always acts on the item and text passed
            // in most recently.
            btnTranslate.setOnClickListener(view -> translateFeedItem(item, noneTranslatedContent));

            btnTranslate.setVisibility(VISIBLE);

            // Show translated or original text
            showTranslatedText(item, noneTranslatedContent);
        } else {
            btnTranslate.setVisibility(GONE);
        }
    }

    private void translateFeedItem(FeedItem item, final String noneTranslatedContent) {
        String additionalContent = item.additionalContent != null ? item.additionalContent : "";

        String titleString;
        String contentString;

        // Toggles on item.translated: null starts a translation request, anything else reverts to
        // the original.
        if(item.translated == null) {
            // Get html content
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Markup is stripped so the service receives plain text; empty or null content
                // becomes "".
                titleString = Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY).toString();
                if(item.content != null && item.content.length() > 0) {
                    contentString = Html.fromHtml(item.content, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    contentString = "";
                }
            } else {
                titleString = Html.fromHtml(item.title).toString();
                if(item.content != null && item.content.length() > 0) {
                    contentString = Html.fromHtml(item.content).toString();
                } else {
                    contentString = "";
                }
            }

            // Additional content joins after a blank line, so "Body" and "Extra" are sent as
            // "Body\n\nExtra", and the translation then already contains it.
            if (!TextUtils.isEmpty(additionalContent))
                contentString = contentString + "\n\n" + additionalContent;

            // The target language is the app's current language, not the device locale.
            TranslationRequest translationContentRequest = new TranslationRequest(contentString, LocaleUtils.getAppLanguage(ApplicationContext.getInstance()));
            final VolleyFeedHandles volley = new VolleyFeedHandles(getContext());
            // Content and title are translated one after the other: the title request starts only
            // when the content succeeds. If either request fails, item.translated stays null and
            // an error code is shown.
            volley.translate(translationContentRequest, new NetworkListener<TranslationResponse>() {
                @Override
                public void onError(String err, int i) {

                    // The codes differ so the failing step can be told apart: this one for
                    // content, the one below for title.
                    AlertManager.showErrorCode(getContext(), "400");
                }

                @Override
                public void acceptResponse(final TranslationResponse content) {
                    TranslationRequest translationTitleRequest = new TranslationRequest(titleString, LocaleUtils.getAppLanguage(ApplicationContext.getInstance()));
                    volley.translate(translationTitleRequest, new NetworkListener<TranslationResponse>() {
                        @Override
                        public void onError(String err, int i) {
                            AlertManager.showErrorCode(getContext(), "401");
                        }

                        @Override
                        public void acceptResponse(final TranslationResponse response) {
                            // The title translation is passed first and the content translation
                            // second.
                            final Translated translated = new Translated(response.getTranslation(), content.getTranslation());
                            item.translated = translated;

                            // Re-running the activation flips the label to the original and shows
                            // the translated text.
                            activateTranslationButton(item, noneTranslatedContent);
                            StateManager.setTranslationDetailStateChanged(true);
                        }
                    });
                }
            });
        } else {
            // Clearing the field makes showTranslatedText fall back to the untranslated text
            // captured at bind time.
            item.translated = null;
            activateTranslationButton(item, noneTranslatedContent);
            StateManager.setTranslationDetailStateChanged(true);
        }
    }

    private void showTranslatedText(FeedItem item, String noneTranslatedContent) {
        if(item.translated != null) {
            content.setText(item.translated.getContent());
            // initHeader resets the header to the item's own title and reapplies date and
            // visibility, so the translated title must be set after it.
            initHeader(item);
            header.setText(item.translated.getTitle());
        } else {
            initHeader(item);
            // With no original text, only the additional content is shown; if that is also null,
            // the content view is hidden.
            if(noneTranslatedContent == null || noneTranslatedContent.length() == 0) {
                if(item.additionalContent != null) {
                    content.setText(item.additionalContent);
                } else {
                    content.setVisibility(GONE);
                }
            } else {
                content.setVisibility(VISIBLE);
                String additionalContent = item.additionalContent != null ? item.additionalContent : "";
                // Same joining as in init, with no separator between the text and the additional
                // content.
                content.setText(noneTranslatedContent + additionalContent);
            }
        }
    }
    //endregion
}
