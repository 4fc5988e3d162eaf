/*
 * Models a tappable text field: a button label, an optional hint and placeholder, and a chosen
 * value string. It counts as fulfilled only once a non-empty value has been set. The converter
 * builds it through getInputDate as a view that has the listener and a divider.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import android.text.TextUtils;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

public class CustomFormSelectableTextHintModel<T> extends BaseViewContainerModel {

    public String buttonText;
    public String buttonHint;
    public String placeholderText;
    /**
     * Null until setValueData is called; both null and an empty string count as not yet chosen.
     */
    public String valueData;
    public T associatedDataModel;

    /**
     * The hint and placeholder stay null with this constructor.
     */
    public CustomFormSelectableTextHintModel(String buttonText) {
        this.buttonText = buttonText;
    }

    public CustomFormSelectableTextHintModel(String buttonText, String buttonHint) {
        this.buttonText = buttonText;
        this.buttonHint = buttonHint;
    }


    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }


    public String getButtonHint() {
        return buttonHint;
    }

    public void setValueData(String valueData) {
        this.valueData = valueData;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonHint(String buttonHint) {
        this.buttonHint = buttonHint;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * TextUtils.isEmpty is true for null or a zero-length string, so "" is unfulfilled, while a
     * single space " " counts as fulfilled.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return !TextUtils.isEmpty(getValueData());
    }

    public String getValueData() {
        return valueData;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }


    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }
}
