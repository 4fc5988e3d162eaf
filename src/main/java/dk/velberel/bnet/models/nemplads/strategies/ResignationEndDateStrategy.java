package dk.velberel.bnet.models.nemplads.strategies;

import android.content.Context;

import java.util.Calendar;

/**
 * Rule for the end date a parent may choose when resigning a place.
 */
public interface ResignationEndDateStrategy {
    /**
     * True if the parent may end the place on that day.
     */
    boolean isValidDate(Calendar endDate);

    String getEndDateRequirementDescription(Context context);
}
