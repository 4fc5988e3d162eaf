/*
 * Turns a server-defined list of GenericFormField descriptions into UI row models, lets the screen
 * edit those rows, and flattens them into multipart sections for upload. init must run first: it
 * sets the repository, the load and post URLs, the media type and the selected-row holder. Next,
 * getGenericForm loads the form and setupGenericModelFieldList builds the rows. The add, switch
 * and delete methods then edit the list, and postGenericForm sends it. Every edit publishes a
 * fresh copy of the row list rather than changing it in place. Extra sections and signature files
 * are kept on the side and added to the upload.
 */
package dk.velberel.bnet.area.genericform;


import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.image.CacheImageSize;
import dk.velberel.bnet.api.image.NemBornMediaType;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.GenericFormFieldType;
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue;
import dk.velberel.bnet.area.genericform.models.MultiPartFile;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomMultipleIconValueModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.repositories.genericform.GenericFormRepository;
import dk.velberel.bnet.repositories.genericform.IGenericFormRepository;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.SingleLiveEvent;
import dk.velberel.bnet.utils.TranslationManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

public class GenericFormViewModel extends AndroidViewModel {
  /**
   * Assigned in init; getGenericForm, getTestError and postGenericForm all call through it.
   */
  public IGenericFormRepository genericFormRepository;
  /**
   * Created by setGetUrlLiveData as a SingleLiveEvent; getGenericForm and getTestError read its
   * current value as the request URL.
   */
  public MutableLiveData<String> getUrlLiveData;
  public MutableLiveData<String> postUrlLiveData;
  /**
   * Extra sections set from outside; postGenericForm puts them before every field section.
   */
  public MutableLiveData<List<MultipartSection>> additionalMultipartSectionLiveData;
  /**
   * Set in init and read by getShowIconValueModel when it builds media URLs, so rows for existing
   * images need init to have run.
   */
  public NemBornMediaType mediaType;
  /**
   * Row list shown by the screen; null until setupGenericModelFieldList creates it, after which
   * each edit replaces its value with a new list.
   */
  public SingleLiveEvent<List<BaseViewContainerModel>> genericModelFieldListLiveData;
  /**
   * Row the user last acted on; addPictureModel, switchPictureModel and switchSignatureModel cast
   * it to CustomSimpleTextButtonModel, so it must hold a button row when they are called.
   */
  public MutableLiveData<BaseViewContainerModel> currentSelectedGenericModel;
  /**
   * Files added by addSignatureFile, stays null until the first one; postGenericForm appends them
   * after all field sections.
   */
  public ArrayList<MultiPartFile> additionalMultipartFiles;

  /**
   * Holds the Application rather than an Activity, so the view model can keep it across
   * configuration changes; used for strings, resources and translations.
   */
  public Context context;

  public GenericFormViewModel (@NonNull Application application) {
    super(application);
    context = application;
  }

  /**
   * Copies the current list, adds the row at the end and republishes it.
   * setupGenericModelFieldList must already have created the list.
   */
  private void appendGenericModelFiledMap(BaseViewContainerModel model) {
    List<BaseViewContainerModel> formFields = new ArrayList<>();
    formFields.addAll(genericModelFieldListLiveData.getValue());
    formFields.add(model);
    genericModelFieldListLiveData.setValue(formFields);
  }

  /**
   * Scans the rows from getForms and stops at the first icon-value row tied to the given multipart
   * key; isAllRequiredFieldsCompleted uses it to decide whether an image field has content.
   */
  private boolean doesMultipartKeyHasImage(String multiPartKey) {
    Boolean doesHasImages = false;

    List<BaseViewContainerModel> models =  getForms();

    for (BaseViewContainerModel model : models) {
      // Each row's associated data model is cast to GenericFormField, so every row is expected to
      // carry one.
      GenericFormField formField = (GenericFormField) model.getAssociatedDataModel();

      if (model instanceof CustomGenericIconValueModel && formField.getMultiPartKey() == multiPartKey) {
        doesHasImages = true;
        break;
      }
    }

    return doesHasImages;
  }

  /**
   * Builds a spinner whose map keeps the server's order of choices, mapping each key to its
   * translated display name. With a duplicate key, the entry keeps its first position but takes
   * the later name. A default value preselects the pair (key, name); for choices
   * [("a","Alpha"),("b","Beta")] and default "b", the selection is ("b","Beta"). A default that
   * matches no key gets a null name.
   */
  private CustomGenericFormSpinnerModel<GenericFormField> getInputDropDownModel(GenericFormField dataModel) {
    LinkedHashMap<String, String> dropDownMap = new LinkedHashMap<>();

    if (dataModel.getDropDownValues() != null) {
      List<GenericFormPickerValue> values = dataModel.getDropDownValues();
      for (GenericFormPickerValue value : values) {
        String pickerValue = TranslationManager.Companion.getDisplayNameForDropdownItem(value, context);
        dropDownMap.put(value.getKey(), pickerValue);
      }
    }

    CustomGenericFormSpinnerModel<GenericFormField> spinnerModel = new CustomGenericFormSpinnerModel<>(dropDownMap,   TranslationManager.Companion.getDisplayNameForFormField(dataModel, context));
    spinnerModel.setAssociatedDataModel(dataModel);
    if (dataModel.getDefaultValue() != null) {
      spinnerModel.setSelectedEntry(new Pair<>(dataModel.getDefaultValue(), dropDownMap.get(dataModel.getDefaultValue())));
    }
    spinnerModel.setReadOnly(dataModel.isReadOnly());
    spinnerModel.setPlaceholderValue(context.getString(R.string.generic_form_string_picker_selcted_value_placeholder_text));

    return spinnerModel;
  }

  /**
   * Button rows stand in for image, contract and signature fields until the user supplies content;
   * the title is the translated field name.
   */
  private CustomSimpleTextButtonModel<GenericFormField> getInputSimpleTextButton(GenericFormField dataModel) {
    CustomSimpleTextButtonModel<GenericFormField> buttonModel = new CustomSimpleTextButtonModel<>(
            TranslationManager.Companion.getDisplayNameForFormField(dataModel, context)
    );

    buttonModel.setAssociatedDataModel(dataModel);
    buttonModel.setReadOnly(dataModel.isReadOnly());
    return buttonModel;
  }

  /**
   * inputType is an Android InputType class constant, TYPE_CLASS_TEXT or TYPE_CLASS_NUMBER as
   * chosen by setupGenericModelFieldList. The field's validation pattern is passed to the row, and
   * any default value pre-fills the text.
   */
  private CustomGenericTextInputModel<GenericFormField> getInputTextModel(GenericFormField dataModel, int inputType) {
    CustomGenericTextInputModel<GenericFormField> textInputModel = new CustomGenericTextInputModel<>
            (TranslationManager.Companion.getDisplayNameForFormField(dataModel, context), inputType, dataModel.getValidationPattern());

    if (dataModel.getDefaultValue() != null) {
      textInputModel.setInputText(dataModel.getDefaultValue() != null ? dataModel.getDefaultValue() : null);
    }
    textInputModel.setAssociatedDataModel(dataModel);
    textInputModel.setReadOnly(dataModel.isReadOnly());
    return  textInputModel;
  }

  /**
   * The field's default value is used as the object id in the simple image URL template that the
   * avatar row loads.
   */
  private CustomAvatarModel<GenericFormField> getShowAvatarModel(GenericFormField dataModel) {
    Map<String, String> params = new HashMap<>();
    params.put(UrlHandler.FormatTypes.ObjectId.name(), dataModel.getDefaultValue());

    String url =  UrlHandler.Links.GET_IMAGE_URL_SIMPLE.getFormattedUrl(params);

    CustomAvatarModel<GenericFormField> model = new CustomAvatarModel<>(TranslationManager.Companion.getDisplayNameForFormField(dataModel, context), url);

    model.setAssociatedDataModel(dataModel);

    return  model;
  }

  /**
   * Uses a bundled drawable as the row's bitmap. The row is marked local and read-only, and
   * postGenericForm only sends icon rows that are not read-only, so this row is never uploaded.
   */
  private CustomGenericIconValueModel<GenericFormField> getShowFileModel(GenericFormField dataModel) {
    InputStream is = context.getResources().openRawResource(R.drawable.download_file_button);
    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is));

    CustomGenericIconValueModel<GenericFormField> model = new CustomGenericIconValueModel<>(TranslationManager.Companion.getDisplayNameForFormField(dataModel, context));
    model.setBitmap(bitmap);
    model.setIsLocal(true);
    model.setReadOnly(true);

    model.setAssociatedDataModel(dataModel);
    return model;
  }

/**
 * Header rows carry only a translated title; postGenericForm has no branch for them, so they send
 * nothing.
 */
private CustomGenericHeaderModel<GenericFormField> getShowHeaderModel(GenericFormField dataModel) {
    CustomGenericHeaderModel<GenericFormField> headerModel = new CustomGenericHeaderModel<>(TranslationManager.Companion.getDisplayNameForFormField(dataModel, context));
    headerModel.setAssociatedDataModel(dataModel);

    return headerModel;
  }

  /**
   * Both URLs are built from the same three parameters: the default value as object id, the media
   * type from init, and the SMALL resolution. The row is read-only, so images already on the
   * server are not sent again on post.
   */
  private CustomGenericIconValueModel<GenericFormField> getShowIconValueModel(GenericFormField dataModel) {
    Map<String, String> params = new HashMap<>();
    params.put(UrlHandler.FormatTypes.ObjectId.name(), dataModel.getDefaultValue());
    params.put(UrlHandler.FormatTypes.NemBornMediaType.name(), mediaType.name());
    params.put(UrlHandler.FormatTypes.MaxResolution.name(), CacheImageSize.SMALL.name());


    String imageUrl =  UrlHandler.Links.MEDIA_IMAGE_URL.getFormattedUrl(params);
    String maxImageUrl =  UrlHandler.Links.MEDIA_IMAGE_URL_MAX_REZ.getFormattedUrl(params);

    CustomGenericIconValueModel<GenericFormField> model = new CustomGenericIconValueModel<>(TranslationManager.Companion.getDisplayNameForFormField(dataModel, context));
    model.setImageUri(Uri.parse(imageUrl));
    model.setThumbnailUri(Uri.parse(maxImageUrl));
    model.setReadOnly(true);
    model.setAssociatedDataModel(dataModel);
    return model;
  }

  private List<CustomGenericIconValueModel<GenericFormField>> getShowIconValueModelList(GenericFormField dataModel) {
    List<CustomGenericIconValueModel<GenericFormField>> models = new ArrayList<>();



    return models;
  }

  /**
   * Text body rows show the translated field name and, like headers, are skipped by
   * postGenericForm.
   */
  private CustomGenericTextBodyModel<GenericFormField> getShowTextBodyModel(GenericFormField dataModel) {
    CustomGenericTextBodyModel<GenericFormField> bodyModel = new CustomGenericTextBodyModel<>(TranslationManager.Companion.getDisplayNameForFormField(dataModel, context));
    bodyModel.setAssociatedDataModel(dataModel);

    return bodyModel;
  }

  /**
   * Builds a date row. A non-empty default is parsed in the API pattern with Config.locale, shown
   * as a medium-style date in the app locale, and kept raw as the value data that postGenericForm
   * sends. An empty default on an editable row gets only placeholder text. A parse failure prints
   * the stack trace and leaves both hint and value unset.
   */
  private CustomFormSelectableTextHintModel<GenericFormField> getTextHintDateModel(GenericFormField dataModel, boolean isReadOnly) {
    CustomFormSelectableTextHintModel<GenericFormField> textHintDateModel = new CustomFormSelectableTextHintModel<>(TranslationManager.Companion.getDisplayNameForFormField(dataModel, context));
    textHintDateModel.setAssociatedDataModel(dataModel);
    try {
      if (!TextUtils.isEmpty(dataModel.getDefaultValue())) {

        SimpleDateFormat completeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Config.locale);

        Date date = completeFormat.parse(dataModel.getDefaultValue());

        String deviceLocaleDate =  DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getAppLocale())
                .format(date);

        textHintDateModel.setButtonHint(deviceLocaleDate);
        textHintDateModel.setValueData(dataModel.getDefaultValue());
      } else {
        if (!isReadOnly) {
          Calendar apiCalendar = Calendar.getInstance();
          DateUtil.getFormattedDateStringFromCalendar("yyyy-MM-dd'T'HH:mm:ss", Config.locale, apiCalendar);
          DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), apiCalendar);
          textHintDateModel.setPlaceholderText(context.getString(R.string.generic_form_date_picker_selcted_value_placeholder_text));
        }
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // Placed after the try block so the read-only flag is applied even when parsing fails.
    textHintDateModel.setReadOnly(isReadOnly);

    return textHintDateModel;
  }

  /**
   * List.remove(Object) drops only the first row equal to the model; the list is copied first so
   * observers receive a new instance.
   */
  private void removeFromGenericModelFieldMap(BaseViewContainerModel model) {
    List<BaseViewContainerModel> formFields = new ArrayList<>(genericModelFieldListLiveData.getValue());

    formFields.remove(model);

    genericModelFieldListLiveData.setValue(formFields);
  }

  /**
   * Created lazily so repeated init calls reuse the same event object.
   */
  private void setGetUrlLiveData(String url) {
    if (getUrlLiveData == null) {
      getUrlLiveData = new SingleLiveEvent<>();
    }

    getUrlLiveData.setValue(url);
  }

  private void setMediaType(NemBornMediaType mediaType) {
    this.mediaType = mediaType;
  }

  /**
   * Created lazily; postGenericForm reads its value as the upload URL.
   */
  private void setPostUrlLiveData(String url) {
    if (postUrlLiveData == null) {
      postUrlLiveData = new MutableLiveData<>();
    }

    postUrlLiveData.setValue(url);
  }

  /**
   * Adds a picture row at the end of the list while keeping the button, so the user can add more;
   * switchPictureModel replaces rows instead. The new row shares the button's field, so
   * postGenericForm uploads it under that field's multipart key. Its title is the current date in
   * the app locale's medium style.
   */
  public void addPictureModel(Uri picture) {
    CustomSimpleTextButtonModel model = (CustomSimpleTextButtonModel) getCurrentContainerModel();

    String date = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), Calendar.getInstance());

    CustomGenericIconValueModel<GenericFormField> pictureModel = new CustomGenericIconValueModel<>(model.getTitle());

    pictureModel.setAssociatedDataModel((GenericFormField)model.getAssociatedDataModel());

    pictureModel.setImageUri(picture);
    pictureModel.setTitle(date);

    appendGenericModelFiledMap(pictureModel);
  }

  /**
   * Reads the whole file into memory right away and stores it under fileDestination as its key. At
   * post time a single file keeps that key, and several files get index suffixes.
   */
  public void addSignatureFile(String fileDestination, String filePath, String mimeType) {

    if (additionalMultipartFiles == null) {
      additionalMultipartFiles = new ArrayList<>();
    }

    byte[] newFile = GeneralUtils.ConvertFileToByteArray(new File(filePath));

    MultiPartFile multipartFile = new MultiPartFile(fileDestination, newFile, mimeType);

    additionalMultipartFiles.add(multipartFile);
  }

  /**
   * Turns a picture row back into a button titled with the translated field name. For an
   * InputImage field, every row sharing the field's multipart key is replaced by that button,
   * restoring the picker. For other fields the picture row is removed, leaving any remaining
   * button in place.
   */
  public void deletePictureModel(BaseViewContainerModel model) {
    CustomGenericIconValueModel oldModel = (CustomGenericIconValueModel) model;
    CustomSimpleTextButtonModel<GenericFormField> newTextButton = new CustomSimpleTextButtonModel<>(oldModel.getTitle());

    GenericFormField associatedModel = (GenericFormField) oldModel.getAssociatedDataModel();

    newTextButton.setAssociatedDataModel(associatedModel);
    newTextButton.setTitle(TranslationManager.Companion.getDisplayNameForFormField(associatedModel, context));

    if (associatedModel.getFieldType().equals(GenericFormFieldType.InputImage)) {
      updateGenericModelFieldMap(newTextButton);
    } else {
      removeFromGenericModelFieldMap(oldModel);
    }
  }

  /**
   * Returns the list last given to setAdditionalMultipartSections.
   */
  public List<MultipartSection> getAdditionalMultipartSections() {
    return additionalMultipartSectionLiveData.getValue();
  }

  public BaseViewContainerModel getCurrentContainerModel() {
    return currentSelectedGenericModel.getValue();
  }

  /**
   * Returns an empty list before setup so callers can iterate safely; after setup it returns the
   * published list itself, not a copy.
   */
  public List<BaseViewContainerModel> getForms() {

    if (genericModelFieldListLiveData == null) {
      return  new ArrayList<>();
    } else {
      return genericModelFieldListLiveData.getValue();
    }
  }

  public LiveData<List<BaseViewContainerModel>> getFormsLiveData() {
    return genericModelFieldListLiveData;
  }

  /**
   * Requests the form from the load URL set in init and returns the repository's LiveData.
   */
  public LiveData<RequestResponseResource<GenericForm>> getGenericForm() {
    return genericFormRepository.getGenericForm(getUrlLiveData.getValue());
  }

  public LiveData<RequestResponseResource<String>> getTestError() {
    return genericFormRepository.getTestError(getUrlLiveData.getValue());
  }

  /**
   * Must run before any other method here. Calling it again updates the URLs and media type but
   * keeps the existing selected-row holder.
   */
  public void init(String getUrl, String postUrl, NemBornMediaType mediaType) {

    genericFormRepository = GenericFormRepository.getInstance();

    setGetUrlLiveData(getUrl);
    setPostUrlLiveData(postUrl);
    setMediaType(mediaType);

    if (currentSelectedGenericModel == null) {
      currentSelectedGenericModel = new MutableLiveData<>();
    }
  }

  /**
   * Checks all the fields which are defined as required, and checks if each required field has a value
   * only if this completes successfully the callee should expect that it is save to submit the form to the server
   * @return boolean returns a boolean of true if everything is in order.
   */
  public Boolean isAllRequiredFieldsCompleted() {
    // Starts true and only ever turns false. The loop does not stop early, so every row is
    // checked, and an empty form passes.
    Boolean canContinue = true;

    List<BaseViewContainerModel> models = getForms();

    for (BaseViewContainerModel model : models) {
      GenericFormField formField = (GenericFormField)model.getAssociatedDataModel();
      if (BooleanUtils.isTrue(formField.isRequired())) {
        if (formField.getFieldType() == GenericFormFieldType.InputImages
                        || formField.getFieldType() == GenericFormFieldType.InputImage
                        || formField.getFieldType() == GenericFormFieldType.InputContract) {
          // Image fields count as completed only when some icon-value row shares their multipart
          // key, contract fields once a signed file has been added; a required field without a
          // multipart key is never blocked here.
          if (formField.getMultiPartKey() != null && !doesMultipartKeyHasImage(formField.getMultiPartKey())
                  && !(formField.getFieldType() == GenericFormFieldType.InputContract && additionalMultipartFiles != null)) {
            canContinue = false;
          }
        } else {
          // Required fields of every other type defer to the row's own check of its value.
          if (!model.isRequiredfulfilled()) {
            canContinue = false;
          }
        }
      }

    }

    return canContinue;
  }

  /**
   * Builds the sections in a fixed order: additional sections first, then field rows in list
   * order, then signature files.
   */
  public LiveData<RequestResponseResource<String>> postGenericForm() {

    List<MultipartSection> formSections = new ArrayList<>();

    if (getAdditionalMultipartSections() != null) {
      formSections.addAll(getAdditionalMultipartSections());
    }

    // One counter shared by all InputImages picture rows in the list. Two pictures under key
    // "photo" are sent as "photo0" and "photo1"; a second InputImages field further down continues
    // from 2.
    int multiPartIndex = 0;

    for (BaseViewContainerModel model : genericModelFieldListLiveData.getValue()) {
      if (model.getAssociatedDataModel() instanceof GenericFormField) {
        GenericFormField formField = (GenericFormField)model.getAssociatedDataModel();

        if (model instanceof CustomGenericTextInputModel) {
          CustomGenericTextInputModel<GenericFormField> textInputModel = (CustomGenericTextInputModel<GenericFormField>) model;
          String key = formField.getMultiPartKey();
          // A row with no text is still sent, as the empty string.
          String value = textInputModel.getInputText() == null ? "" : textInputModel.getInputText();

          formSections.add(new MultipartSection(key, value, formField.getMimeType()));
        }

        if (model instanceof CustomGenericFormSpinnerModel) {
          CustomGenericFormSpinnerModel<GenericFormField> spinnerModel = (CustomGenericFormSpinnerModel<GenericFormField>)model;
          String key = formField.getMultiPartKey();
          // A spinner without a default and with no user choice has no selected entry yet; it is
          // sent as the empty string, like an entry with an empty key.
          String value = spinnerModel.getSelectedEntry() == null || TextUtils.isEmpty(spinnerModel.getSelectedEntry().first) ? "" : spinnerModel.getSelectedEntry().first;

          formSections.add(new MultipartSection(key, value, formField.getMimeType()));
        }

        if (model instanceof CustomFormSelectableTextHintModel) {
          CustomFormSelectableTextHintModel<GenericFormField> textHintModel = (CustomFormSelectableTextHintModel<GenericFormField>)model;
          String key = formField.getMultiPartKey();
          // An empty value is normalised to the empty string before the read-only check below.
          String value = TextUtils.isEmpty(textHintModel.getValueData()) ? "" : textHintModel.getValueData();
          // read-only dates are not sent
          if (!model.isReadOnly()) {
            formSections.add(new MultipartSection(key, value, formField.getMimeType()));
          }
        }

        // Only editable icon rows are uploaded, meaning pictures and signatures the user added;
        // server images and file rows are read-only.
        if (model instanceof CustomGenericIconValueModel && !model.isReadOnly()) {

          CustomGenericIconValueModel<GenericFormField> iconModel = (CustomGenericIconValueModel<GenericFormField>)model;
          String key = formField.getMultiPartKey();

          if (iconModel.getAssociatedDataModel().getFieldType().equals(GenericFormFieldType.InputImages)){
            key = key + multiPartIndex;
            multiPartIndex++;
          }

          // The image URI's path is read as a local file, so this expects file URIs from the
          // picker or signature pad.
          File file = new File(iconModel.getImageUri().getPath());

          byte[] newFile = GeneralUtils.ConvertFileToByteArray(file);

          formSections.add(new MultiPartFile(key, newFile, formField.getMimeType()));
        }

        // Images inside a multi-image row are numbered from 0 per row, separately from
        // multiPartIndex: key "docs" with three images gives "docs0", "docs1" and "docs2".
        if (model instanceof CustomMultipleIconValueModel) {

          CustomMultipleIconValueModel<GenericFormField> multipleImagesModel = (CustomMultipleIconValueModel<GenericFormField>)model;

          List<CustomGenericIconValueModel<GenericFormField>> iconValueModels = multipleImagesModel.getIconValueModels();
          int index = 0;

          for (CustomGenericIconValueModel iconValueModel : iconValueModels) {
            File file = new File(iconValueModel.getImageUri().getPath());

            byte[] newFile = GeneralUtils.ConvertFileToByteArray(file);

            formSections.add(new MultiPartFile(formField.getMultiPartKey() + index, newFile, formField.getMimeType()));
            index++;
          }
        }
      }
    }

    // A single file keeps its own key. Two or more files get their list position appended, so two
    // files keyed "sig" are sent as "sig0" and "sig1".
    if (additionalMultipartFiles != null && additionalMultipartFiles.size() > 0) {
        if (additionalMultipartFiles.size() == 1) {
          formSections.add(additionalMultipartFiles.get(0));
        } else {
          int index = 0;
          for (MultiPartFile file : additionalMultipartFiles) {
            formSections.add(new MultiPartFile(file.getKey() + index, file.getFileData(), file.getMimeType()));
            index++;
          }
        }
    }

    // Posts to the URL set in init.
    return genericFormRepository.postGenericForm(postUrlLiveData.getValue(), formSections);
  }

  public void setAdditionalMultipartSections(List<MultipartSection> additionalMultipartSections) {
    // Created lazily, so this may be called before or after init.
    if (additionalMultipartSectionLiveData == null) {
      additionalMultipartSectionLiveData = new MutableLiveData<>();
    }

    additionalMultipartSectionLiveData.setValue(additionalMultipartSections);
  }

  public void setCurrentContainerModel(BaseViewContainerModel model) {
    // Created lazily, because the screen may select a row before init has created the holder.
    if (currentSelectedGenericModel == null) {
      currentSelectedGenericModel = new MutableLiveData<>();
    }

    currentSelectedGenericModel.setValue(model);
  }

  /**
   * Builds one row per field in server order. Fields with a null type are skipped, and types the
   * switch does not list produce no row. Publishes the result and returns the same LiveData, so
   * later edits reach the returned observer.
   */
  public LiveData<List<BaseViewContainerModel>> setupGenericModelFieldList (List<GenericFormField> dataModels) {
    if (genericModelFieldListLiveData == null) {
      genericModelFieldListLiveData = new SingleLiveEvent<>();
    }

    List<BaseViewContainerModel> modelList = new ArrayList<>();

    for (GenericFormField dataModel : dataModels) {
      if (dataModel.getFieldType() != null) {

        switch (dataModel.getFieldType()) {
          case InputText:
            modelList.add(getInputTextModel(dataModel, InputType.TYPE_CLASS_TEXT));
            break;
          case InputNumeric:
            modelList.add(getInputTextModel(dataModel, InputType.TYPE_CLASS_NUMBER));
            break;
          case InputDate:
            modelList.add(getTextHintDateModel(dataModel, dataModel.isReadOnly()));
            break;
          case InputDropDown:
            modelList.add(getInputDropDownModel(dataModel));
            break;
          // Image fields with no default start as a button; a default value means an image already
          // exists, which is shown read-only.
          case InputImages:
            if (dataModel.getDefaultValue() == null || dataModel.getDefaultValue().isEmpty()) {
              modelList.add(getInputSimpleTextButton(dataModel));
            } else {
              modelList.add(getShowIconValueModel(dataModel));
            }
            break;
          case InputImage:
            if (dataModel.getDefaultValue() == null || dataModel.getDefaultValue().isEmpty()) {
              modelList.add(getInputSimpleTextButton(dataModel));
            } else {
              modelList.add(getShowIconValueModel(dataModel));
            }
            break;
          // Contract and signature fields always start as buttons; switchSignatureModel or
          // addSignatureFile later supply their content.
          case InputContract:
            modelList.add(getInputSimpleTextButton(dataModel));
            break;
          case InputSignature:
            modelList.add(getInputSimpleTextButton(dataModel));
            break;
          case ShowHeader:
            modelList.add(getShowHeaderModel(dataModel));
            break;
          case ShowTextBody:
            modelList.add(getShowTextBodyModel(dataModel));
            break;
          case ShowIconValue:
            modelList.add(getShowIconValueModel(dataModel));
            break;
          case ShowAvatar:
            modelList.add(getShowAvatarModel(dataModel));
            break;
          // File and image display fields with an empty default produce no row at all.
          case ShowFile:
            if (dataModel.getDefaultValue() != null && !dataModel.getDefaultValue().isEmpty()) {
              modelList.add(getShowFileModel(dataModel));
            }
            break;
          case ShowImage:
            if (dataModel.getDefaultValue() != null && !dataModel.getDefaultValue().isEmpty()) {
              modelList.add(getShowIconValueModel(dataModel));
            }
            break;
          // Display dates are forced read-only, so postGenericForm never sends them.
          case ShowDate:
            modelList.add(getTextHintDateModel(dataModel, true));
            break;

        }
      }
    }

    // Replaces any earlier list entirely.
    genericModelFieldListLiveData.setValue(modelList);

    return genericModelFieldListLiveData;
  }

  /**
   * Replaces, rather than appends: every row whose field shares the button's multipart key becomes
   * this single picture row. The current row must be a button.
   */
  public void switchPictureModel(Uri picture) {
    CustomSimpleTextButtonModel model = (CustomSimpleTextButtonModel) getCurrentContainerModel();

    String date = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), Calendar.getInstance());

    CustomGenericIconValueModel<GenericFormField> pictureModel = new CustomGenericIconValueModel<>(model.getTitle());

    pictureModel.setAssociatedDataModel((GenericFormField)model.getAssociatedDataModel());

    pictureModel.setImageUri(picture);
    pictureModel.setTitle(date);

    updateGenericModelFieldMap(pictureModel);
  }

  /**
   * Like switchPictureModel but for a signature image. The resulting icon row is editable, so
   * postGenericForm uploads it under the field's key.
   */
  public void switchSignatureModel(Uri signature) {
    CustomSimpleTextButtonModel model = (CustomSimpleTextButtonModel) getCurrentContainerModel();

    String date = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), Calendar.getInstance());

    CustomGenericIconValueModel<GenericFormField> signatureModel = new CustomGenericIconValueModel<>(model.getTitle());

    signatureModel.setAssociatedDataModel((GenericFormField)model.getAssociatedDataModel());

    signatureModel.setImageUri(signature);
    signatureModel.setTitle(date);

    updateGenericModelFieldMap(signatureModel);
  }

  /**
   * Rebuilds the list, putting the given model in place of each row whose field's multipart key
   * equals the model's key. Rows whose key is null keep their place. A model with a null key
   * matches nothing. Rows whose data model is not a GenericFormField are left out of the new list.
   */
  public void updateGenericModelFieldMap(BaseViewContainerModel model) {
    List<BaseViewContainerModel> formFields = new ArrayList<>();

    GenericFormField associatedModel = (GenericFormField)model.getAssociatedDataModel();

    String key = associatedModel.getMultiPartKey();

    for (BaseViewContainerModel m : genericModelFieldListLiveData.getValue()) {
      if (m.getAssociatedDataModel() instanceof GenericFormField) {

        GenericFormField formField = (GenericFormField)m.getAssociatedDataModel();

        // Equality is checked with equals, so a row matches on key text even when the key is a
        // different String instance.
        if (formField.getMultiPartKey() != null && formField.getMultiPartKey().equals(key)) {
          formFields.add(model);
        } else {
          formFields.add(m);
        }
      }
    }

    genericModelFieldListLiveData.setValue(formFields);
  }
}
