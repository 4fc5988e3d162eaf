package dk.velberel.bnet.holidayperiods.vacationperiods;

import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A vacation period in which parents tell, day by day, where their child attends.
 */
public class VacationPeriod implements ListItem, Serializable {
    public int VacationPeriodId;
    public String VacationPeriodName;
    public List<VacationPeriodDayModel> Days;
    public List<VacationPeriodInstitutionModel> Institutions;
    /** The last day answers may be changed. */
    public Date LastEditDate;
    /** Set from the wrapper the period came in. */
    public int ChildId;

    /**
     * True when every day has been answered.
     */
    public boolean IsComplete() {
        for (VacationPeriodDayModel day : Days) {
            // Only 0 counts as unanswered; -1 (stays home) counts as answered.
            if (day.InstitutionId == 0) {
                return false;
            }
        }
        return true;
    }

    public VacationPeriodInstitutionModel getInstitutionById(int institutionId) {
        for (VacationPeriodInstitutionModel institution : Institutions) {
            if (institution.InstitutionId == institutionId) {
                return institution;
            }
        }
        // Null when no institution has that id, for example -1 or 0 from a day.
        return null;
    }

    /**
     * Orders by first day.
     */
    @Override
    public int compareTo(Object o) {
        return getFrom().compareTo(((ListItem) o).getFrom());
    }

    @Override
    public Date getFrom() {
        // Days must not be empty. Its first and last entries are taken as the start and end of the
        // period.
        return Days.get(0).date;
    }

    @Override
    public int getId() {
        return VacationPeriodId;
    }

    @Override
    public ListItem.type getType() {
        return ListItem.type.VACATIONPERIOD;
    }

    @Override
    public Date getUntil() {
        return Days.get(Days.size() - 1).date;
    }
}
