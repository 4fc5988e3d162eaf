/*
 * Converts between a spinner position and a PickupType by looking up localized labels in the same
 * list that fills the spinner. Both methods depend on that list containing the exact label
 * strings.
 */
package dk.velberel.bnet.pickup;

import android.content.Context;
import android.widget.Spinner;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.schedule.ScheduleDays;

import java.util.List;

public class PickupTypeHelper {
    public static ScheduleDays.PickupType getPickupType(Context context, Spinner spinner, List<String> list){
        // Labels are checked in order. With no selection the spinner reports -1, which matches the
        // first label missing from the list. Any position that matches no label falls back to
        // None.
        if (spinner.getSelectedItemPosition() == list.indexOf(context.getString(R.string.PickUp))) {
            return ScheduleDays.PickupType.Pickup;
        } else if(spinner.getSelectedItemPosition() == list.indexOf(context.getString(R.string.attendance_pickup_person_bus))){
            return ScheduleDays.PickupType.Bus;
        } else if(spinner.getSelectedItemPosition() == list.indexOf(context.getString(R.string.attendance_pickup_can_leave_self))){
            return ScheduleDays.PickupType.CanLeaveBy;
        } else if(spinner.getSelectedItemPosition() == list.indexOf(context.getString(R.string.attendance_pickup_must_leave_self))) {
            return ScheduleDays.PickupType.MustLeaveBy;
        } else if(spinner.getSelectedItemPosition() == list.indexOf(context.getString(R.string.attendance_pickup_person_none))){
            return ScheduleDays.PickupType.None;
        } else{
            return ScheduleDays.PickupType.None;
        }
    }

    /**
     * Returns -1 when the label for a type is not in the list.
     */
    public static int getPositionOfType(Context context, ScheduleDays.PickupType type, List<String> list){
        switch (type){
            case CanLeaveBy:
                return list.indexOf(context.getString(R.string.attendance_pickup_can_leave_self));
            case MustLeaveBy:
                return list.indexOf(context.getString(R.string.attendance_pickup_must_leave_self));
            case Bus:
                // If the list has no bus entry, Bus maps to the Pickup position, e.g. list
                // [PickUp, None] gives 0.
                if(list.indexOf(context.getString(R.string.attendance_pickup_person_bus)) != -1){
                    return list.indexOf(context.getString(R.string.attendance_pickup_person_bus));
                } else{
                    return list.indexOf(context.getString(R.string.PickUp));
                }
            case Pickup:
                return list.indexOf(context.getString(R.string.PickUp));
            case None:
                return list.indexOf(context.getString(R.string.attendance_pickup_person_none));

        }
        // Any type not handled by a case above gets the None position.
        return list.indexOf(context.getString(R.string.attendance_pickup_person_none));
    }
}
