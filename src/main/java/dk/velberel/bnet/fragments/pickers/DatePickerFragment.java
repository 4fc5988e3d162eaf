package dk.velberel.bnet.fragments.pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Date picker dialog opened on the arguments "day", "Month" (0-based) and "Year", with an optional
 * "Message" and "ConfirmText" for the confirm button. The chosen date goes to the callback
 * set last, so a host re-created after rotation can set it again.
 */
public class DatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener callback;

    public void setCallback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The lambda reads callback when a date is chosen, so whichever callback was set last is
        // used. The keys are "day" in lower case, "Month" and "Year".
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, day) -> callback.onDateSet(view, year, month, day), args.getInt("Year"), args.getInt("Month"), args.getInt("day"));
        if (args.getString("Message") != null) {
            dialog.setMessage(args.getString("Message"));
        }
        if (args.getString("ConfirmText") != null) {
            // The dialog is passed as the click listener, so the renamed button still reports the
            // date through onDateSet.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, args.getString("ConfirmText"), dialog);
        }
        return dialog;
    }
}
