package dk.velberel.bnet.calendar.models;

import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Date;

/**
 * A simple class to easily manage the dates of an absence
 *
 */
public class AbsenceDateInterval {

    public Date dateStart;
    public Date dateEnd;
    public CalendarAbsenceType absenceType;

    public AbsenceDateInterval(Date dateStart, Date dateEnd, CalendarAbsenceType absenceType) {
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.absenceType = absenceType;
    }

    public CalendarAbsenceType getAbsenceType() {
        return absenceType;
    }

    /**
     * Check if the date supplied is within the interval
     */
    public Boolean isDateInInterval(Date date) {
        // Returns false when either bound is null, so a half-open interval never matches any date.
        if (dateEnd == null || dateStart == null) return false;

        // Same-day bounds match any time on that day, since after/before would miss a zero-length
        // range.
        if (DateUtil.isSameDay(dateStart, dateEnd)) {
            // the interval is within a day, being this single day
           return (DateUtil.isSameDay(dateStart, date));
        } else {
            // check if the date is not earlier than start and earlier than end

            boolean isWithin =  (!date.before(dateStart) && date.before(dateEnd));
            // The start is inclusive, so the first day's midnight is inside; a date exactly at
            // the end is outside a multi-day interval.
            return isWithin;
        }

    }
}
