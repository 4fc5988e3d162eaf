package dk.velberel.bnet.models.nemplads.strategies;

import android.content.Context;

import dk.velberel.bnet.R;

import java.util.Calendar;

/**
 * A place can only be resigned to the last day of a month.
 */
public class EndOfMonthResignationEndDateStrategy implements ResignationEndDateStrategy {
    @Override
    public boolean isValidDate(Calendar endDate) {
        // getActualMaximum follows the month and leap years: in a leap year the 29th of February
        // passes and the 28th does not.
        return endDate.get(Calendar.DAY_OF_MONTH) == endDate.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public String getEndDateRequirementDescription(Context context) {
        // Shown so the parent knows why a date is refused.
        return context.getString(R.string.nemplads_selfservice_resignation_end_date_requirement);
    }
}
