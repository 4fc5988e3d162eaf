/*
 * Holds the JSON object that lists children under the "Children" key along with a "SelectedChild"
 * value; Gson fills the fields through the no-args constructor, and the getters and setters pass
 * the same references through unchanged.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactBookChildListModel {
    /**
     * The JSON key "Children" maps onto this field, which stays null, not empty, when the key is
     * missing, so callers must check it before iterating.
     */
    @SerializedName("Children")
    @Expose
    public List<ContactBookChildItem> contactBookChildItems = null;
    @SerializedName("SelectedChild")
    @Expose
    public Integer selectedChild;

    /**
     * No args constructor for use in serialization
     *
     */
    public ContactBookChildListModel() {
    }

    /**
     *
     * @return
     * The children
     */
    public List<ContactBookChildItem> getContactBookChildItems() {
        return contactBookChildItems;
    }

    /**
     *
     * @return
     * The selectedChild
     */
    public Integer getSelectedChild() {
        return selectedChild;
    }

    /**
     *
     * @param contactBookChildItems
     * The children
     */
    public void setContactBookChildItems(List<ContactBookChildItem> contactBookChildItems) {
        this.contactBookChildItems = contactBookChildItems;
    }

    /**
     *
     * @param selectedChild
     * The selectedChild
     */
    public void setSelectedChild(Integer selectedChild) {
        this.selectedChild = selectedChild;
    }

    /**
     *
     * @param selectedChild
     * @param contactBookChildItems
     */
    public ContactBookChildListModel(Integer selectedChild, List<ContactBookChildItem> contactBookChildItems) {
        // The constructor takes selectedChild first, the reverse of the field order.
        this.selectedChild = selectedChild;
        this.contactBookChildItems = contactBookChildItems;
    }

}
