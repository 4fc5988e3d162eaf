/*
 * Converts one day's CareRequirements into the object that is serialized for sending, adjusting
 * its times against the institution's opening hours for that date. A NoReply day is sent as
 * Require, with its times taken from From/To or, when those are null, from DefaultFrom/DefaultTo;
 * every other type passes its own From/To through the adjustment unchanged in type.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.InstitutionOpeningHours;

import java.util.Date;

public class AddCareRequirements {
    public int Id;

    @SerializedName("Date")
    public Date date;
    public Date From;
    public Date To;
    @SerializedName("Type")
    public CareRequirements.PeriodType holidayType;

    /**
     * hours must not be null, since every branch calls it, and both times are adjusted against the
     * same day's date.
     */
    public AddCareRequirements(CareRequirements cr, InstitutionOpeningHours hours) {
        date = cr.date;

        From = cr.holidayType == CareRequirements.PeriodType.NoReply
                ? getNoReplyAnswer(cr, hours, true)
                : hours.getLegalHoursWithinBusinessHours(cr.From, date);

        To = cr.holidayType == CareRequirements.PeriodType.NoReply
                ? getNoReplyAnswer(cr, hours, false)
                : hours.getLegalHoursWithinBusinessHours(cr.To, cr.date);

        holidayType = cr.holidayType == CareRequirements.PeriodType.NoReply ? CareRequirements.PeriodType.Require : cr.holidayType;

        Id = cr.Id;
    }

    /**
     * fromTime selects the From/DefaultFrom pair, otherwise the To/DefaultTo pair; the explicit
     * value wins over the default.
     */
    private Date getNoReplyAnswer(CareRequirements careRequirements, InstitutionOpeningHours hours, boolean fromTime){
        Date careRequirementsDate;
        if(fromTime) {
            careRequirementsDate = careRequirements.From != null ? careRequirements.From : careRequirements.DefaultFrom;
            return hours.getLegalHoursWithinBusinessHours(careRequirementsDate, careRequirements.date);
        } else {
            careRequirementsDate = careRequirements.To != null ? careRequirements.To : careRequirements.DefaultTo;
            return hours.getLegalHoursWithinBusinessHours(careRequirementsDate, careRequirements.date);
        }
    }
}
