/*
 * Holds a block of body text, shown through CustomGenericTextBodyView; it always counts as
 * fulfilled and gets no divider.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

public class CustomGenericTextBodyModel<T> extends BaseViewContainerModel {


    public String bodyText;
    public T associatedDataModel;


    public CustomGenericTextBodyModel(String bodyText) {

        this.bodyText = bodyText;
    }


    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    /**
     * Plain text has nothing to fill in, so this is constant true.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }
}
