/*
 * Describes an image-with-title row: a title, an optional bitmap, image and thumbnail URIs, a
 * local flag and a data object of type T. The converter picks its network image view when the
 * bitmap is null and the other image view otherwise. The model always counts as fulfilled.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers.models;

import android.graphics.Bitmap;
import android.net.Uri;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;

public class CustomGenericIconValueModel<T> extends BaseViewContainerModel {

    public Bitmap bitmap;
    public Uri imageUri;
    public Uri thumbnailUri;
    /**
     * False unless setIsLocal is called.
     */
    public boolean isLocal;
    public String title;
    public T associatedDataModel;

    public CustomGenericIconValueModel(String title) {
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

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * The thumbnail follows the image only while the thumbnail is still null. For example,
     * setImageUri(a) and then setImageUri(b) leaves the thumbnail at a, so a separate thumbnail
     * must be set before the first image.
     */
    public void setImageUri(Uri imageUri) {

        this.imageUri = imageUri;
        if (thumbnailUri == null) {
            setThumbnailUri(imageUri);
        }
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
