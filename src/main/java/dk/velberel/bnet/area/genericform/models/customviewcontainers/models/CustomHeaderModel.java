/*
 * A header model that holds only a title and always counts as fulfilled; getConvertedView has no
 * branch for it, so the converter returns null when given it.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

public class CustomHeaderModel<T> extends BaseViewContainerModel {
    public String title;
    public T associatedDataModel;

    public CustomHeaderModel(String title) {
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
