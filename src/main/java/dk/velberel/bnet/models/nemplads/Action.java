/*
 * Carries one item read from JSON: a numeric action code, the child and institution ids it refers
 * to, display texts and three dates. Gson annotations bind each field to a capitalized JSON key.
 * The class is Serializable, so an instance can be passed whole between components. The raw code
 * stays an int and becomes an ActionTypes constant only when getActionType is called.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Action implements Serializable {

    /**
     * Kept as the raw integer from JSON, and no setter exists for it, so it changes only through
     * deserialization or direct field access.
     */
    @SerializedName(value = "ActionType")
    public int actionType;
    @SerializedName(value = "ChildObjectId")
    public int childObjectId;
    @SerializedName(value = "ConfirmDescription")
    public String confirmDescription;
    @SerializedName(value = "Date")
    public Date date;
    @SerializedName(value = "Description")
    public String description;
    @SerializedName(value = "EarliestEndDate")
    public Date earliestEndDate;
    @SerializedName(value = "EndDate")
    public Date endDate;
    @SerializedName(value = "InstitutionObjectId")
    public int institutionObjectId;
    @SerializedName(value = "Title")
    public String title;

    /**
     * Uses the code as an index into ActionTypes declaration order, so 2 gives
     * ConfirmCancellation; a code below 0 or above 3 throws ArrayIndexOutOfBoundsException, and
     * reordering the enum changes every mapping.
     */
    public ActionTypes getActionType() {
        return ActionTypes.values()[this.actionType];
    }

    public int getChildObjectId() {
        return childObjectId;
    }

    public String getConfirmDescription() {
        return confirmDescription;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Date getEarliestEndDate() {
        return earliestEndDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getInstitutionObjectId() {
        return institutionObjectId;
    }

    public String getTitle() {
        return title;
    }

    public void setChildObjectId(int childObjectId) {
        this.childObjectId = childObjectId;
    }

    public void setConfirmDescription(String confirmDescription) {
        this.confirmDescription = confirmDescription;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEarliestEndDate(Date earliestEndDate) {
        this.earliestEndDate = earliestEndDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setInstitutionObjectId(int institutionObjectId) {
        this.institutionObjectId = institutionObjectId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
