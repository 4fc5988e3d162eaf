/*
 * Maps a status string, read from the Gson key "Status", to a StatusType and from there to a
 * drawable resource id. setStatus writes the enum's name, which getStatusType reads back as the
 * same value.
 */
package dk.velberel.bnet.models;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;

/** Status with its type and icon **/
public class Status {
    public enum StatusType {
        Unknown, CheckedIn, CheckedOut, CheckedOutTrip, Sleeping, Vacationing, Sick;

    }

    @SerializedName("Status")
    public String status;

    /**
     * Works on its argument, not on the status field, so callers pass a StatusType such as
     * getStatusType(). Each of the seven values has a case, so 0 comes only from a value that no
     * case names.
     */
    public int getIcon(StatusType status) {
        switch (status) {
            case Unknown:
                return R.drawable.status_absent_border;
            case CheckedIn:
                return R.drawable.status_checkedin_border;
            case CheckedOut:
                return R.drawable.status_checkedout_border;
            case Sleeping:
                return R.drawable.status_sleeping_border;
            case Vacationing:
                return R.drawable.status_vacation_border;
            case Sick:
                return R.drawable.status_illness_border;
            case CheckedOutTrip:
                return R.drawable.status_returning_border;
        }

        return 0;
    }

    public StatusType getStatusType() {
        // Matching is exact and case-sensitive: "Unknown" and any unlisted string both fall to the
        // default. The switch needs status to be non-null.
        switch (status) {
            case "CheckedIn":
                return Status.StatusType.CheckedIn;
            case "CheckedOut":
                return Status.StatusType.CheckedOut;
            case "CheckedOutTrip":
                return Status.StatusType.CheckedOutTrip;
            case "Sleeping":
                return Status.StatusType.Sleeping;
            case "Vacationing":
                return Status.StatusType.Vacationing;
            case "Sick":
                return Status.StatusType.Sick;
            default:
                return Status.StatusType.Unknown;
        }
    }

    public void setStatus(Status.StatusType statusType) {
        this.status = statusType.toString();
    }


}
