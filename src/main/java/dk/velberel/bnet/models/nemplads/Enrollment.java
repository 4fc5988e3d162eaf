/*
 * Groups an institution name and id, a child id, start and end dates, and a flag marking the end
 * date as confirmed. Gson fills the annotated fields from JSON, or the six-argument constructor
 * sets them all at once. Every field also has a getter and a setter.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Enrollment {
    @SerializedName(value = "InstitutionName")
    public String institutionName;
    /**
     * The key ends in a lowercase d, as in Offer but not as in Action or Notification; Gson
     * matches keys case-sensitively, so a response spelled InstitutionObjectId would leave this at
     * 0.
     */
    @SerializedName(value = "InstitutionObjectid")
    public int institutionObjectId;
    @SerializedName(value = "ChildObjectId")
    public int childObjectId;
    @SerializedName(value = "StartDate")
    public Date startDate;
    @SerializedName(value = "EndDate")
    public Date endDate;
    /**
     * Because the field is a primitive, it reads false when the key is absent, not null.
     */
    @SerializedName(value = "DateEndConfirmed")
    public boolean dateEndConfirmed;

    /**
     * The institution id comes before the child id, and both are ints, so swapping them still
     * compiles.
     */
    public Enrollment(String institutionName, int institutionObjectId, int childObjectId, Date startDate, Date endDate, boolean dateEndConfirmed) {
        this.institutionName = institutionName;
        this.institutionObjectId = institutionObjectId;
        this.childObjectId = childObjectId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.dateEndConfirmed = dateEndConfirmed;
    }

    public int getChildObjectId() {
        return childObjectId;
    }

    public Date getEndDate() {
        return endDate;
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

    public boolean isDateEndConfirmed() {
        return dateEndConfirmed;
    }

    public void setChildObjectId(int childObjectId) {
        this.childObjectId = childObjectId;
    }

    public void setDateEndConfirmed(boolean dateEndConfirmed) {
        this.dateEndConfirmed = dateEndConfirmed;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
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
