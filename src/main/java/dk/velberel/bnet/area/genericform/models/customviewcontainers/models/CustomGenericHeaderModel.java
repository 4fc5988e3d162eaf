/*
 * Holds the text of a section heading and always counts as fulfilled; the converter renders it as
 * a CustomGenericHeaderView with no divider and no listener.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

public class CustomGenericHeaderModel<T> extends BaseViewContainerModel {

    public String headerText;
    public T associatedDataModel;

    public CustomGenericHeaderModel(String headerText) {

        this.headerText = headerText;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }


    /**
     * A heading has nothing to fill in, so it never blocks the required-fields check.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }
}
