/*
 * Shows a form whose fields come from a server GET URL as a column of views, and posts the
 * collected values to a POST URL. getRealView creates the observers before the view model, whose
 * getGenericForm LiveData feeds getFormObserver. The first successful load goes to handleFormData,
 * which asks the view model for container models and redraws the column through
 * mFieldListObserver. Each view reports clicks back through onContainerModelGet, which opens the
 * image pickers, the date picker, a file download or the signature and contract screens by field
 * type. Results return through onActivityResult, onDateSet and handleContract. The topbar accept
 * button and contract completion both call postForm.
 */
package dk.velberel.bnet.area.genericform.fragments;


import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import com.google.gson.Gson;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.image.NemBornMediaType;
import dk.velberel.bnet.area.genericform.GenericFormConverterViewManager;
import dk.velberel.bnet.area.genericform.GenericFormViewModel;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignatureFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.GenericFormFile;
import dk.velberel.bnet.area.genericform.models.GenericformInputContractMetadata;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.imagemanipulation.PathUtils;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ImageIntentHandler;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.PermissionsUtils;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.SimpleDialogBuildUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;
import dk.velberel.bnet.views.dialogs.DialogItemModel;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Implements OnGetContainerModelListener so the views built by GenericFormConverterViewManager can
 * report clicks here. It also implements OnDateSetListener so the picker opened for date fields
 * calls onDateSet on this fragment.
 */
public class GenericFormFragment extends BaseFragment implements OnGetContainerModelListener, DatePickerDialog.OnDateSetListener {
    /**
     * Request code for a single-image pick; onActivityResult answers it with switchPictureModel,
     * which replaces the field's picture.
     */
    public static final int INTENT_REQUEST_CHOOSE_MEDIA = 1;
    /**
     * Request code for a multi-image pick; onActivityResult answers it with addPictureModel, which
     * adds to the field's pictures.
     */
    public static final int INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA = 2;
    public static final String TAG = "generic_form";
    public View mMainView;

    public GenericFormViewModel mViewModel;
    public LinearLayout mLayoutFormContainer;
    public MenuTopbar mTopbar;

    public Observer<RequestResponseResource<GenericForm>> getFormObserver;
    public Observer<RequestResponseResource<String>> mPostFormObserver;
    public Observer<List<BaseViewContainerModel>> mFieldListObserver;
    public ImageIntentHandler imageIntentHandler;

    public NemBornMediaType mediaType;

    /**
     * Shown as a short toast after a successful post; null or empty shows nothing.
     */
    public String successMessage;
    public String getUrl;
    public String postUrl;
    /**
     * When true, a successful post pops this fragment through activityCallback.removeLastFragment.
     * It defaults to true, and handleContract sets it back to true before posting.
     */
    public boolean hasFragmentRemove = true;
    /**
     * Null keeps the form's own isSubmittable value; a non-null value replaces it in
     * handleFormData.
     */
    public Boolean overrideIsSubmittable;

    /**
     * Must run before the view is created, because initViewModels passes these values to the view
     * model's init.
     */
    private void init(String getUrl, String postUrl, NemBornMediaType mediaType, Boolean overrideIsSubmittable) {
        this.getUrl = getUrl;
        this.postUrl = postUrl;
        this.mediaType = mediaType;
        this.overrideIsSubmittable = overrideIsSubmittable;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    /**
     * Sets the flag that hasResponseText returns and that mPostFormObserver reads to decide
     * whether to pop the fragment.
     */
    private void setHasResponseText(boolean hasFragmentRemove) {
        this.hasFragmentRemove = hasFragmentRemove;
    }

    public boolean hasResponseText() {
        return hasFragmentRemove;
    }

    /**
     * Keeps the default hasFragmentRemove of true and leaves successMessage null, so no toast
     * follows a successful post.
     */
    public static GenericFormFragment newInstance(String getUrl, String postUrl, NemBornMediaType mediaType, Boolean overrideIsSubmittable) {
        GenericFormFragment fragment = new GenericFormFragment();
        fragment.init(getUrl,postUrl, mediaType, overrideIsSubmittable);
        return fragment;
    }

    /**
     * Same as the shorter factory, but also sets whether a successful post pops the fragment and
     * which toast it shows.
     */
    public static GenericFormFragment newInstance(String getUrl, String postUrl, NemBornMediaType mediaType, boolean hasResponseText, String successMessage, Boolean overrideIsSubmittable) {
        GenericFormFragment fragment = new GenericFormFragment();
        fragment.init(getUrl,postUrl,mediaType, overrideIsSubmittable);
        fragment.setHasResponseText(hasResponseText);
        fragment.setSuccessMessage(successMessage);
        return fragment;
    }

    //region LifeCycle
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_generic_form, container, false);
        initViews();
        // Observers must exist before initViewModels, which registers getFormObserver on the form
        // LiveData right away.
        initObservers();
        initViewModels();
        setupViewValues();
        setupListeners();
        initTopbar();

        return mMainView;
    }

    @Override
    public void normalResume() {

    }

    private void initTopbar() {
        mTopbar = mMainView.findViewById(R.id.topbar_fragment_generic_form);
        // The accept button stays hidden until toggleSubmittable shows it for a form that may be
        // submitted.
        mTopbar.setAcceptVisibility(false);
        mTopbar.init(new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                postForm();
            }

            @Override
            public void cancel() {
            }
        });
        mTopbar.setCancelVisibility(false);
    }

    private void initObservers() {

        getFormObserver = new Observer<RequestResponseResource<GenericForm>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<GenericForm> model) {
                // Progress is hidden for every status first; the LOADING branch shows it again.
                activityCallback.setProgressVisibility(false);
                if (null != model) {
                    switch (model.getStatus()) {
                        case SUCCESS:
                            if (model.getData() == null) {
                                break;
                            }
                            // On the first load the view model holds no forms, so the fetched form
                            // is configured from scratch. Later emissions redraw from the stored
                            // forms instead.
                            if (mViewModel.getForms() == null || mViewModel.getForms().isEmpty()) {
                                handleFormData(model.getData());
                            } else if (!(mViewModel.getCurrentContainerModel() instanceof  CustomGenericTextInputModel)) {
                                mLayoutFormContainer.removeAllViews();
                                buildFormFromDataFields(mViewModel.getForms());
                            }
                            break;
                        case ERROR:
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };

        mPostFormObserver = new Observer<RequestResponseResource<String>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<String> model) {
                if (null != model) {
                    switch (model.getStatus()) {
                        case SUCCESS:

                            // On success the accept spinner stops and the camera temp file is
                            // deleted. The fragment is then popped if hasFragmentRemove is set,
                            // and the success toast is shown if there is one.
                            mTopbar.setProgressVisibleOnlyAccept(false);
                            if (imageIntentHandler != null)
                                imageIntentHandler.cleanPhotoImageFile();

                            activityCallback.setProgressVisibility(false);

                            if (hasFragmentRemove)
                                activityCallback.removeLastFragment();
                            if (successMessage != null && !successMessage.isEmpty()) {
                                Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case ERROR:
                            activityCallback.setProgressVisibility(false);
                            handleError(model);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };

        mFieldListObserver = new Observer<List<BaseViewContainerModel>>() {
            @Override
            public void onChanged(@Nullable List<BaseViewContainerModel> viewContainerModels) {
                if (null != viewContainerModels) {
                    // Same text-input guard as in getFormObserver. Every other field change clears
                    // the column and rebuilds all views from the new list.
                    if (!(mViewModel.getCurrentContainerModel() instanceof  CustomGenericTextInputModel)) {
                        mLayoutFormContainer.removeAllViews();
                        buildFormFromDataFields(viewContainerModels);
                    }

                }
            }
        };
    }

    private void handleError(RequestResponseResource<String> model) {
        // The server message is used when present; null or empty falls back to the general error
        // text. The accept spinner is stopped so the user can submit again.
        String errorMessage = model.getMessage();

        if (errorMessage == null || errorMessage.isEmpty()) {
            errorMessage = getString(R.string.general_error);
        }
        Toast.makeText(context, errorMessage , Toast.LENGTH_LONG).show();
        mTopbar.setProgressVisibleOnlyAccept(false);
    }

    private void initViewModels() {
        // ViewModelProviders.of(this) scopes the view model to this fragment. The same instance is
        // returned again to this fragment after a configuration change.
        mViewModel = ViewModelProviders.of(this).get(GenericFormViewModel.class);
        mViewModel.init(getUrl, postUrl, mediaType);
        mViewModel.getGenericForm().observe(this, getFormObserver);
    }

    private void initViews() {
        mLayoutFormContainer = mMainView.findViewById(R.id.linearlayout_fragment_generic_container);
    }

    private void setupListeners() {
    }

    private void setupViewValues() {
    }
    //endregion

    //region Initial Setup
    private void handleFormData(GenericForm genericForm) {
        // The multipart sections are stored before the field list is built and observed, so they
        // are ready when the form is posted.
        mViewModel.setAdditionalMultipartSections(genericForm.getAdditionalMultiPartSectionValues());
        //Starting from configuring the form
        mViewModel.setupGenericModelFieldList(genericForm.getFields()).observe(this, mFieldListObserver);
        toggleSubmittable(genericForm.isSubmittable());
        // The override is applied second so it wins. For example, a form with isSubmittable true
        // and an override of false ends with the accept button hidden.
        if (overrideIsSubmittable != null)
            toggleSubmittable(overrideIsSubmittable);
    }

    private List<BaseViewContainerModel> getFormMetaData() {
        List<BaseViewContainerModel> fieldsData = new ArrayList<>();
        return fieldsData;
    }
    //endregion

    //region UI Building

    /**
     * Builds the form views from the container models
     *
     * @param metaData Container models of the form fields
     */
    private void buildFormFromDataFields(List<BaseViewContainerModel> metaData) {
        // A new view manager is made for each rebuild. It converts every container model into one
        // view, appended in list order, and passes this fragment as the click listener.
        GenericFormConverterViewManager viewManager = new GenericFormConverterViewManager(context, GenericFormFragment.this);
        for (BaseViewContainerModel model : metaData) {
            GenericFormField field = (GenericFormField) model.getAssociatedDataModel();
            viewManager.setContainerModel(model);
            mLayoutFormContainer.addView(viewManager.getConvertedView());
        }
    }

    @Override
    public void onContainerModelGet(BaseViewContainerModel containerModel) {
        // The clicked model is stored first, because later callbacks such as onDateSet read it
        // back from the view model.
        mViewModel.setCurrentContainerModel(containerModel);

        // Only container models backed by a GenericFormField are handled; any other click is
        // ignored.
        if (containerModel.getAssociatedDataModel() instanceof GenericFormField){
            GenericFormField model = (GenericFormField) containerModel.getAssociatedDataModel();
            CustomSimpleTextButtonModel buttonModel;
            switch (model.getFieldType()) {
                case ShowFile:
                    // The field's default value holds a GenericFormFile as JSON. Its file name and
                    // extension are joined with no separator to name the downloaded attachment.
                    GenericFormFile fileMeta = new Gson().fromJson(model.getDefaultValue(), GenericFormFile.class);
                    FeedAttachment attachment = new FeedAttachment();
                    attachment.FileName = fileMeta.getFileName() + fileMeta.getExtension();

                    FileAttachmentDownloadManager fileAttachmentDownloadManager = new FileAttachmentDownloadManager(context);

                    Map<String, String> valueMap = new HashMap<>();
                    // GET_FILE_URL is filled from a map keyed by the format type names, here the
                    // file's id and this form's media type name.
                    valueMap.put(UrlHandler.FormatTypes.ObjectId.name(), fileMeta.getId());
                    valueMap.put(UrlHandler.FormatTypes.NemBornMediaType.name(), mediaType.name());
                    String fileUrl = UrlHandler.Links.GET_FILE_URL.getFormattedUrl(valueMap);
                    fileAttachmentDownloadManager.downloadFileAndLaunch(attachment, fileUrl);
                    break;
                case ShowImage:
                    // An image shown read-only gets only the view action, not delete.
                    DialogItemModel showViewItem = getViewItemDialogItem();
                    ArrayList<DialogItemModel> showItems = new ArrayList<>();
                    showItems.add(showViewItem);
                    buildInputImageAttachmentChoiceDialog(containerModel, showItems);
                    break;
                case InputImages:
                    // The add button opens the picker in multi-select mode. Any other model of
                    // this field, such as an image already set, gets the delete and view dialog
                    // instead.
                    if (containerModel instanceof CustomSimpleTextButtonModel) {
                        buttonModel = (CustomSimpleTextButtonModel) containerModel;
                        handleImageIntent(buttonModel, model, INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA, true);
                    } else
                        handleImageClicked(containerModel, model);
                    break;
                case InputImage:
                    // Same split as InputImages, but the picker runs in single mode, so the picked
                    // image replaces the field's image.
                    if (containerModel instanceof CustomSimpleTextButtonModel) {
                        buttonModel = (CustomSimpleTextButtonModel) containerModel;
                        handleImageIntent(buttonModel, model, INTENT_REQUEST_CHOOSE_MEDIA, false);
                    } else
                        handleImageClicked(containerModel, model);
                    break;
                case InputDate:
                    new StringBuilder("Input Date Callback ").append(model.getMultiPartKey()).toString();
                    // This fragment is passed as the listener, so the picked date arrives in
                    // onDateSet.
                    SimpleDialogBuildUtils.buildBirthDateWheelPickerDialog(context, this);
                    // Date set callback eventually will call onDateSet as a date-picker listener is added
                    break;

                case InputSignature:
                    DigitalSignatureFragment digitalSignatureFragment = DigitalSignatureFragment.newInstance(new DigitalSignatureFragment.OnSignatureDone() {
                        @Override
                        public void onSignatureAccepted(@org.jetbrains.annotations.Nullable Bitmap bitmap) {

                        }
                    });
                    // Opens the signature screen through the hosting activity's fragment switch.
                    activityCallback.switchFragment(digitalSignatureFragment);
                    break;
                case InputContract:
                    String typeString = model.getDefaultValue();
                    // The default value holds the contract file as JSON. When both its extension
                    // and its file name are empty, error code "100" is shown and no preview opens.
                    GenericFormFile formFile = new Gson().fromJson(typeString, GenericFormFile.class);
                    if (TextUtils.isEmpty(formFile.getExtension()) && TextUtils.isEmpty(formFile.getFileName())) {
                        AlertManager.showErrorCode(context, "100");
                        return;
                    }
                    // The field model is passed as the preview's unique data; handleContract casts
                    // it back to GenericFormField. An empty URL list leads to a general error
                    // toast instead.
                    DigitalSignaturePreview.Model dataModel = new DigitalSignaturePreview.Model(formFile, new DigitalSignaturePreview.OnContractSigningComplete() {
                        @Override
                        public void onSignatureAccepted(@NotNull DigitalSignaturePreview.SignType signType, @NotNull List<String> imageUrl, @NotNull Object uniqueData) {
                            if (imageUrl.size() > 0)
                                handleContract(signType, imageUrl, uniqueData);
                            else
                                Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }
                    }, model, mediaType);

                    DigitalSignaturePreview previewParentFragment = DigitalSignaturePreview.Companion.newInstance(dataModel);
                    activityCallback.switchFragment(previewParentFragment);
                    break;
                case InputNumeric:
                case InputText:
                    new StringBuilder("Input Others Callback ").append(model.getMultiPartKey()).toString();
                    // Text and numeric fields push the container model's current value into the
                    // view model's field map on each callback.
                    mViewModel.updateGenericModelFieldMap(containerModel);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The field's metadata string is parsed as JSON into the multipart keys for signature and
     * image files. If the metadata string is null or parses to null, the progress is hidden and a
     * general error toast is shown.
     */
    private void handleContract(@NotNull DigitalSignaturePreview.SignType signType, @NotNull List<String> imageUrl, @NotNull Object uniqueData) {
        activityCallback.setProgressVisibility(true);
        GenericFormField genericFormField = (GenericFormField) uniqueData;
        String type = genericFormField.getMetadata();
        if (type != null) {
            GenericformInputContractMetadata contractMetadata = new Gson().fromJson(type, GenericformInputContractMetadata.class);
            if (contractMetadata != null) {
                // Each URL is filed under the signature key or the images key, depending on how
                // the contract was signed. Both use the field's mime type. The files of an earlier,
                // failed attempt are dropped first, so each signing sends its own files only.
                mViewModel.additionalMultipartFiles = null;
                for (String url : imageUrl) {
                    switch (signType) {
                        case digitally:
                            // For example, a digital signing that returns two URLs adds two files
                            // under the signature multipart key.
                            mViewModel.addSignatureFile(contractMetadata.getInputSignatureMultipartKey(), url, genericFormField.getMimeType());
                            break;
                        case photo_of_contract:
                            mViewModel.addSignatureFile(contractMetadata.getInputImagesMultipartKey(), url, genericFormField.getMimeType());
                            break;
                    }
                }
                // Forcing the flag means the successful post also pops this form. The
                // removeLastFragment just below pops the contract preview first.
                hasFragmentRemove = true;
                activityCallback.removeLastFragment();
                postForm();
            } else {
                activityCallback.setProgressVisibility(false);
                Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            activityCallback.setProgressVisibility(false);
            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the delete and view actions for an image that is already set.
     *
     * @param containerModel View model info
     * @param model          Field info
     */

    private void handleImageClicked(BaseViewContainerModel containerModel, GenericFormField model) {
        new StringBuilder("Input Image Icon Callback ").append(model.getMultiPartKey()).toString();
        DialogItemModel deleteItem, viewItem;
        deleteItem = getDeleteDialogItem();
        viewItem = getViewItemDialogItem();

        ArrayList<DialogItemModel> dialogItemModels = new ArrayList<>();
        // Delete is added before view, which sets the order of the two actions in the dialog.
        dialogItemModels.add(deleteItem);
        dialogItemModels.add(viewItem);

        buildInputImageAttachmentChoiceDialog(containerModel, dialogItemModels);
    }

    /**
     * Asks for the storage permission if needed and then starts the image source picker.
     *
     * @param buttonModel Button that was clicked
     * @param model       Field info
     */
    private void handleImageIntent(CustomSimpleTextButtonModel buttonModel, GenericFormField model, int RequestCode, boolean multiple) {

        new StringBuilder("Input Image Text Button Callback ").append(model.getMultiPartKey()).toString();
        String intentLog = "handleImageIntent: " + multiple;
        // Without write storage permission, the picker starts right away only when
        // requestPermission returns true. When it returns false, nothing starts here.
        if (!ViewUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            if (PermissionsUtils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_enable_storage_message)))
                startImageIntent(buttonModel, RequestCode, multiple);
        }else{
            startImageIntent(buttonModel, RequestCode, multiple);
        }
    }

    private void startImageIntent(CustomSimpleTextButtonModel buttonModel, int RequestCode, boolean multiple) {
        // A new handler is made for each pick and kept in the field. onActivityResult reads its
        // camera URI from it, and a successful post and onDestroy clean up its photo file through
        // it.
        imageIntentHandler = new ImageIntentHandler(this.context, Profile.getInstance().id);
        String model = buttonModel.getTitle();
        // The button's title is passed to openPhotoRequest together with the single or multiple
        // mode.
        Intent mediaIntent = imageIntentHandler.openPhotoRequest(model, multiple);
        startActivityForResult(mediaIntent, RequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Overall result code check to see if work is done at all here
        new StringBuilder("OnPicture Activity Result: ").append(resultCode).toString();
        // Only the two image request codes with RESULT_OK are handled; every other result is left
        // to the superclass call above.
        if ((requestCode == INTENT_REQUEST_CHOOSE_MEDIA || requestCode == INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA) &&
                resultCode == Activity.RESULT_OK) {
            // A result with neither a data URI nor clip data is treated as a camera capture, whose
            // URI the handler keeps.
            if (data == null || (data.getData() == null && data.getClipData() == null)) {
                // Try to get camera files
                Uri uri = imageIntentHandler.getCameraPhotoUri();
                // Check for the freshly taken image
                if (uri != null) {
                    String cameraLog = "Camera Photo: " + uri;
                    String resultLog = "OnPicture Activity Result Camera: " + uri.toString();
                    // A multi-image request adds the photo; a single-image request replaces the
                    // field's photo.
                    if (requestCode == INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA)
                        mViewModel.addPictureModel(uri);
                    else
                        mViewModel.switchPictureModel(uri);
                }
            } else {
                // Clip data carries a multiple selection; each item is resolved in order through
                // handleResponseUri. Otherwise the single data URI is used.
                if (data != null && data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        item.getText();
                        String itemLog = "Item" + i + ": " + clipData.getItemAt(i).getUri().toString();
                        handleResponseUri(requestCode, clipData.getItemAt(i).getUri());
                    }
                } else {
                    handleResponseUri(requestCode, data.getData());
                }
            }
        }
    }

    private void handleResponseUri(int requestCode, Uri uri) {
        // The content URI is resolved to a file path through PathUtils and turned into a file URI.
        // For example, request code 2 adds it to the pictures, and request code 1 replaces the
        // picture.
        String selectedImagePath = PathUtils.getPath(getActivity(),uri);
        File file = new File(selectedImagePath);
        // Gallery image
        if (requestCode == INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA)
            mViewModel.addPictureModel(Uri.fromFile(file));
        else
            mViewModel.switchPictureModel(Uri.fromFile(file));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up the images
        if (imageIntentHandler != null) {
            // Deletes the camera temp file when the fragment is destroyed.
            String cleanupLog = "CleanedCameraImage: " + imageIntentHandler.cleanPhotoImageFile();
        }
    }
    //endregion

    //region UI Control Declarations
    private void buildInputImageAttachmentChoiceDialog(final BaseViewContainerModel containerModel, ArrayList<DialogItemModel> imageItems) {

        final CustomMultipleChoiceDialog dialog = new CustomMultipleChoiceDialog(context);
        // Items are matched by identifier against the same string resources used in
        // getDeleteDialogItem and getViewItemDialogItem, so both places must keep using the same
        // resources.
        dialog.init(imageItems, getString(R.string.more_menu_user_administration_action_sheet_role_actions));
        dialog.setListViewListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DialogItemModel item = (DialogItemModel) adapterView.getItemAtPosition(i);
                if (item.getIdentifier().equals(getString(R.string.Slet))) {
                    buildConfirmDeleteDialog(containerModel);
                } else if (item.getIdentifier().equals(getString(R.string.generic_form_controller_image_actionsheet_action_show))) {
                    startViewImageIntent(containerModel);
                }

                item.getName();
                // The dialog closes after any item is tapped, whether or not it matched an action.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void buildConfirmDeleteDialog(final BaseViewContainerModel containerModel) {
        String title = getString(R.string.generic_form_controller_alert_delete_image_title);
        String message = context.getString(R.string.generic_form_controller_alert_delete_image_message);
        String yes = getString(R.string.generic_form_controller_alert_delete_image_action_yes);
        String no = getString(R.string.generic_form_controller_alert_delete_image_action_no);

        AlertDialog.Builder alertDialog = new CustomMessageDialog(context, title, message);

        alertDialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the positive button removes the picture model; the negative button just
                // closes the dialog.
                mViewModel.deletePictureModel(containerModel);
            }
        });

        alertDialog.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        alertDialog.show();
    }

    private DialogItemModel getDeleteDialogItem() {
        // Delete action
        DialogItemModel deleteItem = new DialogItemModel();
        deleteItem.setColorResource(context.getResources().getColor(R.color.closedRed));
        // The identifier equals the shown text, and buildInputImageAttachmentChoiceDialog matches
        // on it.
        deleteItem.setIdentifier(getString(R.string.Slet));
        deleteItem.setName(getString(R.string.Slet));
        return deleteItem;
    }

    private DialogItemModel getViewItemDialogItem() {

        // View action
        DialogItemModel viewItem = new DialogItemModel();
        viewItem.setColorResource(context.getResources().getColor(R.color.azure_blue));
        // The same show-action string is both identifier and label, and the choice dialog compares
        // against it.
        viewItem.setIdentifier(getString(R.string.generic_form_controller_image_actionsheet_action_show));
        viewItem.setName(getString(R.string.generic_form_controller_image_actionsheet_action_show));
        return viewItem;
    }

    /**
     * The model must be a CustomGenericIconValueModel, or the cast below throws
     * ClassCastException. It builds one local image item with a random jpg name.
     */
    private void startViewImageIntent(BaseViewContainerModel model) {
        MediaItem item = new MediaItem();
        String fileName = UUID.randomUUID().toString() + ".jpg";
        item.setDescription("");
        item.setFileName(fileName);
        item.setFileSize(1L);
        item.setLocal(true);
        item.setImageUrl(((CustomGenericIconValueModel) model).getImageUri().toString());
        item.setUploadDate(new Date());
        item.setType(MediaItem.MediaType.Image);
        item.setTitle(fileName);
        List<MediaItem> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent(this.context, MiniGalleryActivity.class);
        // The gallery list is handed over through preferences under "miniGalleryWrite"; the intent
        // carries only the index, which is 0, and the dots flag.
        PrefUtils.saveSerializeable(this.context, "miniGalleryWrite", (ArrayList<MediaItem>) items);
        intent.putExtra("index", items.indexOf(item));
        intent.putExtra("showDots", false);
        String positionLog = "total position: " + items.indexOf(item);
        this.context.startActivity(intent);
    }

    /**
     * Creates an empty file with a random jpg name in the app's external "signature" directory and
     * gives its path URI to switchSignatureModel. Any exception ends in a general error toast.
     */
    private void handleSignature(String name) {
        String generatedName = UUID.randomUUID().toString() + ".jpg";
        String filePath = context.getExternalFilesDir("signature") + "/" + generatedName;
        File file = new File(filePath);
        try {
            file.createNewFile();
            Uri uri = Uri.parse(file.getPath());
            mViewModel.switchSignatureModel(uri);
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    //region Generic Function Implementers
    private void toggleSubmittable(boolean editable) {
        // Shows or hides the topbar accept button, which is the button that calls postForm.
        mTopbar.setAcceptVisibility(editable);
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker reports the month zero-based, as java.util.Calendar uses it.
        Calendar cal = DateUtil.getSetCalendar(year, month, day);
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        // Two forms of the same date are made: a value in the fixed pattern and Config.locale,
        // stored as the field's value data, and a medium-style text in the app locale, shown as
        // the button hint.
        String formattedDate = DateUtil.getFormattedDateStringFromCalendar(dateFormat, Config.locale, cal);
        String publishDateString = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), cal);

        // Update the model once again
        CustomFormSelectableTextHintModel currentData = (CustomFormSelectableTextHintModel) mViewModel.getCurrentContainerModel();
        currentData.setButtonHint(publishDateString);
        currentData.setValueData(formattedDate);
        mViewModel.updateGenericModelFieldMap(currentData);
        String dateLog = "On Date Set Callback " + publishDateString;
    }

    private void postForm() {
        // Post the form to the server
        if (mViewModel.isAllRequiredFieldsCompleted()) {
            mViewModel.postGenericForm().observe(this, mPostFormObserver);
        } else {
            mTopbar.setProgressVisibleOnlyAccept(false);
            activityCallback.setProgressVisibility(false);
            AlertManager.showGenericFormPleaseCompleteAllRequiredFields(context);
        }
    }
//endregion

}
