/*
 * A callback that the converter passes to several form views so they can report a container model
 * back.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers;

public interface OnGetContainerModelListener {

    void onContainerModelGet(BaseViewContainerModel baseContainerModel);
}
