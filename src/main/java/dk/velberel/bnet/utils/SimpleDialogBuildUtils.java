package dk.velberel.bnet.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

public class SimpleDialogBuildUtils {

    /**
     * Shows a date picker with spinning wheels, opened on today; the picked date goes to the
     * listener (month zero-based).
     */
    public static void buildBirthDateWheelPickerDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
        Calendar today = Calendar.getInstance();
        // The Holo dialog theme gives spinning wheels instead of a calendar. The month from
        // Calendar is already zero-based, as the dialog expects.
        new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, listener,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
