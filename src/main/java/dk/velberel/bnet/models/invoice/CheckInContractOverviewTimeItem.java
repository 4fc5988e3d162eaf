package dk.velberel.bnet.models.invoice;

import java.util.Date;
import java.util.List;

/**
 * Attendance of a child in a period, as basis for the invoice.
 */
public class CheckInContractOverviewTimeItem {
    public List<CheckInTime> CheckInTimes;
    /**
     * Overtime for the whole period in hours, next to each day's OvertimeHours.
     */
    public double TotalOvertimeHours;
    public String Product;

    /**
     * One day: when the child came and left, or why it was absent.
     */
    public static class CheckInTime {
        public Date Date;
        public Date CheckIn;
        public Date CheckOut;
        /**
         * Tells why the child was absent on that day.
         */
        public InvoiceAbsenceTypes AbsenceType;
        public double OvertimeHours;
    }
}
