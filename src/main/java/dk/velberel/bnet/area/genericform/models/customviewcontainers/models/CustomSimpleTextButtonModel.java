/*
 * Holds the title of a text button, always counts as fulfilled, and is rendered with the
 * converter's listener.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

public class CustomSimpleTextButtonModel<T> extends BaseViewContainerModel {

    /**
     * The constructor always overwrites this "" default, so passing null leaves the title null.
     */
    public String title = "";
    public T associatedDataModel;

    public CustomSimpleTextButtonModel(String title) {

        this.title = title;

    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
