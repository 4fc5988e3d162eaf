/*
 * Records an institution name and id, a start date and a child id. Gson annotations bind the
 * fields to JSON keys, and the class is Serializable so an instance can be passed between
 * components.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Notification implements Serializable {
    @SerializedName(value = "InstitutionName")
    public String institutionName;
    /**
     * Here the key ends in a capital D, while Enrollment and Offer read InstitutionObjectid; Gson
     * compares keys case-sensitively, so the two spellings cannot stand in for each other.
     */
    @SerializedName(value = "InstitutionObjectId")
    public int institutionObjectId;
    @SerializedName(value = "StartDate")
    public Date startDate;
    @SerializedName(value = "ChildObjectId")
    public int childObjectId;

    /**
     * The date sits between the two int arguments, with the institution id first and the child id
     * last, so a misplaced id still compiles.
     */
    public Notification(String institutionName, int institutionObjectId, Date startDate, int childObjectId) {
        this.institutionName = institutionName;
        this.institutionObjectId = institutionObjectId;
        this.startDate = startDate;
        this.childObjectId = childObjectId;
    }

    public int getChildObjectId() {
        return childObjectId;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public int getInstitutionObjectId() {
        return institutionObjectId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setChildObjectId(int childObjectId) {
        this.childObjectId = childObjectId;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public void setInstitutionObjectId(int institutionObjectId) {
        this.institutionObjectId = institutionObjectId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
