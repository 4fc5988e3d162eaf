package dk.velberel.bnet.holidayperiods.vacationperiods;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of a vacation period: InstitutionId is where the child attends, -1 when it stays home
 * and 0 when not yet answered.
 */
public class VacationPeriodDayModel implements Serializable {
    public int InstitutionId;
    /**
     * Read from the JSON key "Date".
     */
    @SerializedName("Date")
    public Date date;
}
