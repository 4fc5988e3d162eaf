/*
 * A model with only a visibility flag for an empty-list entry; it always counts as fulfilled, and
 * the converter has no branch for it.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

public class CustomEmptyListModel<T> extends BaseViewContainerModel {

    public boolean isVisible;
    public T associatedDataModel;

    /**
     * The flag is set at construction and can be changed later with setVisible.
     */
    public CustomEmptyListModel(boolean isVisible) {
        this.isVisible = isVisible;
    }

    @Override
    public T getAssociatedDataModel() {
        return null;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
