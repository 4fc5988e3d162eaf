package dk.velberel.bnet.area.genericform.models.customviewcontainers;

/**
 * Base of the models behind the generic form views: each carries the data it was built from and
 * says whether its required input is given. Read-only models are shown but not edited or sent.
 */
public abstract class BaseViewContainerModel<T> {

    /**
     * Reached both directly and through isReadOnly and setReadOnly; it is false until set.
     */
    public boolean readOnly;

    public abstract T getAssociatedDataModel();

    public abstract boolean isRequiredfulfilled();

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
