/*
 * Groups a list of icon-value models with a single text button, all sharing the type T. Unlike the
 * other models here, it extends the parameterised BaseViewContainerModel<T>. It has no
 * constructor, so the list and the button start as null until their setters are called. The
 * converter has no branch for it.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

import java.util.List;

public class CustomMultipleIconValueModel<T> extends BaseViewContainerModel<T> {

    public T associatedDataModel;
    public List<CustomGenericIconValueModel<T>> iconValueModels;
    public CustomSimpleTextButtonModel<T> textButtonModel;

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    /**
     * Returns true without checking the grouped icon models or the button.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }

    public List<CustomGenericIconValueModel<T>> getIconValueModels() {
        return iconValueModels;
    }

    public CustomSimpleTextButtonModel<T> getTextButtonModel() {
        return textButtonModel;
    }

    public void setIconValueModels(List<CustomGenericIconValueModel<T>> iconValueModels) {
        this.iconValueModels = iconValueModels;
    }

    public void setTextButtonModel(CustomSimpleTextButtonModel<T> textButtonModel) {
        this.textButtonModel = textButtonModel;
    }
}
