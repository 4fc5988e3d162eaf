package dk.velberel.bnet.holidayperiods.vacationperiods;

import java.io.Serializable;

/**
 * An institution the child can attend during a vacation period.
 */
public class VacationPeriodInstitutionModel implements Serializable {
    /**
     * Matched against a day's InstitutionId by VacationPeriod.getInstitutionById.
     */
    public int InstitutionId;
    public String InstitutionName;

    /**
     * The name, as shown in the spinner.
     */
    @Override
    public String toString() {
        return InstitutionName;
    }
}
