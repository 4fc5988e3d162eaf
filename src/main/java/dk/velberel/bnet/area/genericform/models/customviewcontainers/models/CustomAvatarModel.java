/*
 * Holds the display data for an avatar row. The display name and image URL come from the
 * constructor. A description, a full name, an arrow flag and a data object of the caller's type T
 * are optional. The converter renders it as a CustomAvatarView without a listener or a divider.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

public class CustomAvatarModel<T> extends BaseViewContainerModel {

    public String avatarImageUrl;
    public String avatarDescriptionName;
    /**
     * False until setClickArrowVisible is called.
     */
    public boolean clickArrowVisible;
    public String avatarFullName;
    public String avatarDisplayName;
    public T associatedDataModel;

    /**
     * The description and full name stay null, and the arrow flag stays false, until their setters
     * are called.
     */
    public CustomAvatarModel(String avatarDisplayName, String avatarImageUrl) {
        this.avatarDisplayName = avatarDisplayName;
        this.avatarImageUrl = avatarImageUrl;
    }

    /**
     * Always true, so an avatar row never counts as an unfilled required field.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }

    public String getAvatarDisplayName() {
        return avatarDisplayName;
    }

    public String getAvatarDescriptionName() {
        return avatarDescriptionName;
    }

    public String getAvatarFullName() {
        return avatarFullName;
    }

    public void setAvatarDescriptionName(String avatarDescriptionName) {

        this.avatarDescriptionName = avatarDescriptionName;
    }

    public void setAvatarFullName(String avatarFullName) {

        this.avatarFullName = avatarFullName;
    }

    public void setClickArrowVisible(boolean clickArrowVisible) {

        this.clickArrowVisible = clickArrowVisible;
    }

    public boolean isClickArrowVisible() {

        return clickArrowVisible;
    }

    public void setAvatarDisplayName(String avatarDisplayName) {
        this.avatarDisplayName = avatarDisplayName;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public String getAvatarImageUrl() {
        return avatarImageUrl;
    }

    public void setAvatarImageUrl(String avatarImageUrl) {
        this.avatarImageUrl = avatarImageUrl;
    }
}
