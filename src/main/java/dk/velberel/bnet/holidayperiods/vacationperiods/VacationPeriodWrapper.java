package dk.velberel.bnet.holidayperiods.vacationperiods;

import java.util.List;

/**
 * The vacation periods of one child.
 */
public class VacationPeriodWrapper {
    public int ChildId;
    /**
     * ChildId above is copied onto each of these periods.
     */
    public List<VacationPeriod> VacationPeriods;
}
