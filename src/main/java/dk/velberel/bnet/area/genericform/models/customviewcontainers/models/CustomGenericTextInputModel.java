/*
 * Models a labelled text input: a header, Android InputType flags, an optional validation format
 * and the entered text. It counts as fulfilled once the text is non-empty. The converter renders
 * it with the listener and a divider.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import android.text.InputType;
import android.text.TextUtils;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat;

public class CustomGenericTextInputModel<T> extends BaseViewContainerModel {

    /**
     * Holds android.text.InputType flag bits, which can be combined with bitwise OR.
     */
    public int inputType;
    public InputFieldValidationFormat validationFormat;
    public String headerText;
    public String inputText;
    public T associatedDataModel;


    /**
     * Defaults to plain text input, with no validation format.
     */
    public CustomGenericTextInputModel(String headerText) {
        this.headerText = headerText;
        this.inputType = InputType.TYPE_CLASS_TEXT;
    }

    /**
     * The validation format stays null with this constructor and with the single-argument one.
     */
    public CustomGenericTextInputModel(String headerText, int inputType) {
        this.headerText = headerText;
        this.inputType = inputType;
    }

    public CustomGenericTextInputModel(String headerText, int inputType, InputFieldValidationFormat validationFormat) {
        this.headerText = headerText;
        this.inputType = inputType;
        this.validationFormat = validationFormat;
    }

    public int getInputType() {
        return inputType;
    }


    public InputFieldValidationFormat getValidationFormat() {
        return validationFormat;
    }


    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }


    /**
     * Only checks that some text exists: null and "" are unfulfilled, while "  " passes.
     * validationFormat is not consulted here.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return !TextUtils.isEmpty(inputText);
    }


    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }


    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setValidationFormat(InputFieldValidationFormat validationFormat) {
        this.validationFormat = validationFormat;
    }
}
