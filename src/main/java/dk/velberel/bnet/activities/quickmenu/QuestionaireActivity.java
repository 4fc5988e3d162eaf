/*
 * Shows one questionnaire passed in the intent extras under "item" and lets the user answer yes or
 * no with an optional comment, which is sent with a PUT; the activity finishes when the server
 * accepts it. onCreate reads the item and then runs initTopbar, initViews and setupViews in that
 * order. setupViews fills the views from the item and creates attachmentManager, which buildDialog
 * and setupDownload use later. Attachments are chosen from a dialog, and the chosen index is kept
 * in lastWhich so the download runs again once a permission result arrives.
 */
package dk.velberel.bnet.activities.quickmenu;

import common.util.debug.log.DebugLogger;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.PutQuestionaireAnswer;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.questionaire.YesNoItem;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

import org.json.JSONObject;

public class QuestionaireActivity extends BaseActivity {

    public Questionnaire questionaireItem;
    public YesNoItem yesNoItem;
    public TextView header, info;
    public EditText comment;
    public MenuTopbar menuTop;
    public static final String BASE_DOWNLOAD_URL = "https://api.client.example/attachment/";
    public ImageView attachmentView;
    public FileAttachmentDownloadManager attachmentManager;
    /**
     * -1 means no attachment has been chosen yet; any other value is an index into
     * getAttachments().
     */
    public int lastWhich = -1;

    /**
     * Callback on creation
     * @param savedInstanceState State
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionaire);
        Bundle bundle = getIntent().getExtras();
        // Without extras the item is null, and initTopbar then leaves the top bar unwired.
        questionaireItem = bundle == null ? null : (Questionnaire) bundle.getSerializable("item");
        initTopbar();
        initViews();
        setupViews();
    }

    /**
     * Opens a dialog for downloading attachments
     */
    private void buildDialog() {
        // The dialog position the user picks is used directly as an index into getAttachments() by
        // setupDownload.
        List<String> fileNames = attachmentManager.getFileNames(questionaireItem.getAttachments());
        ViewUtils.createAndShowStringDialog(this,
                getString(R.string.questionaire_dialog_download_file),
                fileNames, new ViewUtils.StringDialogResponds() {
                    @Override
                    public void onItemSelected(int which) {
                        lastWhich = which;
                        setupDownload(which);
                    }
                });
    }

    /**
     * Construct answer data
     * @return Data
     */
    private PutQuestionaireAnswer getAnswer() {
        // The payload holds the yes/no choice, the comment text (emptied in setupViews when
        // comments are hidden) and the questionnaire's user id as ChildId.
        PutQuestionaireAnswer data = new PutQuestionaireAnswer();
        data.Answer = yesNoItem.getAnswer();
        data.text = comment.getText().toString();
        data.ChildId = questionaireItem.getUserId();
        return data;
    }

    /**
     * Initializes the topbar
     */
    private void initTopbar() {
        // Accept sends the answer; cancel closes without sending.
        if (questionaireItem != null) {
            menuTop = findViewById(R.id.activity_questionaire_activity_top);
            menuTop.init(null, new MenuTopbar.HeaderResponse() {
                @Override
                public void accept() {
                    sendData();
                }

                @Override
                public void cancel() {
                    finish();
                }
            });
        }
    }

    /**
     * Initializes the views
     */
    private void initViews() {
        yesNoItem = findViewById(R.id.activity_questionaire_yes_no);
        header = findViewById(R.id.activity_questionaire_header);
        comment = findViewById(R.id.activity_questionaire_comment);
        info = findViewById(R.id.activity_questionaire_info);
        attachmentView = findViewById(R.id.activity_questionaire_attachments);
    }

    /**
     * Sends data to backend
     */
    private void sendData() {
        new VolleyFeedHandles(this)
                .putQuestionaireAnswer(questionaireItem.Id, getAnswer(), new NetworkListener<JSONObject>() {
                    @Override
                    public void acceptResponse(JSONObject data) {
                        finish();
                    }

                    @Override
                    public void onError(String msg, int code) {

                    }
                });
    }

    /**
     * Initializes download process
     * @param which Attachment to download
     */
    private void setupDownload(int which) {
        BaseAttachment ba = questionaireItem.getAttachments()[which];
        // The download address is the base URL followed by the attachment's id.
        String url = BASE_DOWNLOAD_URL + ba.Id;
        attachmentManager.downloadFileAndLaunch(ba, url);
    }

    /**
     * Sets up the views
     */
    private void setupViews() {
        Child child = Profile.getInstance().getChildById(questionaireItem.getUserId());
        yesNoItem.init(child.profileImageUrl);
        attachmentManager = new FileAttachmentDownloadManager(this);
        // Question HTML is turned into trimmed plain text for the header; Title is used only when
        // Question is null.
        if (questionaireItem.Question != null) {
            String s = Html.fromHtml(questionaireItem.Question).toString();
            s = s.trim();
            header.setText(s);
        } else {
            if (questionaireItem.Title != null)
                header.setText(questionaireItem.Title);
        }
        if (questionaireItem.ContentHtml != null)
            info.setText(Html.fromHtml(questionaireItem.ContentHtml));
        // An earlier answer is shown again; an Answer value of 1 means yes.
        if (questionaireItem.Answer != null) {
            comment.setText(questionaireItem.Answer.Comment);
            yesNoItem.setYes(questionaireItem.Answer.Answer == 1);
        }
        if (questionaireItem.UserComment)
            comment.setVisibility(View.VISIBLE);
        else {
            // The hidden comment is also emptied, so getAnswer sends an empty string instead of
            // leftover text.
            comment.setVisibility(View.GONE);
            comment.setText(null);
        }
        // The attachment icon is made visible and clickable only when there is at least one
        // attachment; otherwise it keeps its layout state.
        if (questionaireItem.getAttachments() != null &&
                questionaireItem.getAttachments().length != 0) {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setOnClickListener(v -> buildDialog());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLogger.logValue("onRequestPermissionsResult PostMessageDetailsFragment: ", requestCode);
        // Whatever the grant results are, the last chosen attachment is downloaded again once a
        // permission request completes, provided one was chosen.
        if (lastWhich != -1)
            setupDownload(lastWhich);
    }
}
