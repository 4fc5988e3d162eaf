package dk.velberel.bnet.fragments.nemplads;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.pickers.DatePickerFragment;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Institution;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.views.nemplads.CreateNotificationView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment that holds the controls for maintaining a new Notification.
 * Uses {@link CreateNotificationView} as the view for this.
 */
public class CreateNotificationFragment extends Fragment implements CreateNotificationView.CreateNotificationListener, DatePickerDialog.OnDateSetListener, SelectDayCareDialogFragment.SelectDayCareListener {
    /**
     * Fragment for choosing a start date and a day care, then creating a notification.
     * selectedInstitution stays null until a day care is picked, and creating before that fails.
     */
    public CreateNotificationView createView;
    public int childId;
    public Calendar selectedStartDate;
    public List<Institution> currentInstitutions;
    public Institution selectedInstitution;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView = (CreateNotificationView) inflater.inflate(R.layout.nemplads_notification_create_fragment, container, false);
        createView.setNotificationListener(this);
        return createView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ensure variable calculating after removal or creations (In case of rotation etc.).
        if (savedInstanceState != null) {
            DatePickerFragment picker = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePicker");
            SelectDayCareDialogFragment selectDayCareDialogFragment = (SelectDayCareDialogFragment) getFragmentManager().findFragmentByTag("dayCareSelect");

            if (picker != null){picker.setCallback(this);}
            if (selectDayCareDialogFragment != null){selectDayCareDialogFragment.dismiss();}
        }

        // childId defaults to 0 if the argument is missing.
        childId = getArguments().getInt("childId");

        // The default start date is the first day of a month strictly after today. Example: on 31
        // March the result is 1 April, and on 1 March it is also 1 April. This value is recomputed
        // on every onActivityCreated, so a date chosen earlier is replaced.
        Calendar currentDate = Calendar.getInstance(Config.locale);
        currentDate.add(Calendar.DAY_OF_MONTH, 1); // Minimum one day into the future.

        // Advance to the first day of the next month
        while (currentDate.get(Calendar.DAY_OF_MONTH) != 1) {
            currentDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        selectedStartDate = currentDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Callback for when the "select date" button is clicked.
     * Shows a DatePickerFragment which calls "onDateSet".
     */
    @Override
    public void onSelectDateClicked() {
        //Setup instance var dateFragment
        Bundle args = new Bundle();
        // The key "day" is lowercase while "Month" and "Year" are capitalised, so they must match
        // what DatePickerFragment reads. MONTH is zero-based.
        args.putInt("day", selectedStartDate.get(Calendar.DAY_OF_MONTH));
        args.putInt("Month", selectedStartDate.get(Calendar.MONTH));
        args.putInt("Year", selectedStartDate.get(Calendar.YEAR));

        //show the dialog
        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setArguments(args);
        dialog.setCallback(this);
        dialog.show(getFragmentManager(), "datePicker");
    }

    /**
     * Callback for when the user has selected a date from the DatePickerFragment.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Save the user selection as the currently selected date.
        Calendar selectedDate = Calendar.getInstance(Config.locale);
        // The selected date is set to the last second of the chosen day. Choosing today therefore
        // still counts as the future until 23:59:59. The milliseconds keep the current clock
        // value.
        selectedDate.set(year, month, dayOfMonth, 23, 59, 59);

        Calendar currentDate = Calendar.getInstance(Config.locale);
        // Check if the user chose a date in the future, if so, update, else don't
        if (currentDate.before(selectedDate)) {
            selectedStartDate = selectedDate;
            // A new date invalidates the chosen day care, so it is cleared and the list is
            // reloaded for the new date.
            selectedInstitution = null;
            createView.setSelectedDayCare(null);
            createView.setSelectedDate(selectedDate.getTime());
            createView.startLoadingDayCares();
            updateInstitutions();
            // Update institutions and disable "create" button.
        } else {
            Toast.makeText(getActivity(), getString(R.string.notification_create_chose_date_in_future), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback for clicking the "select day care" button.
     * Presents the user with a dialog to choose an institution from a list.
     */
    @Override
    public void onSelectDayCareClicked() {
        SelectDayCareDialogFragment dialog = new SelectDayCareDialogFragment();
        // currentInstitutions is null until the first successful load after a date is set. The
        // dialog receives that value as it is.
        dialog.setDayCares(currentInstitutions);
        dialog.setCallback(this);
        dialog.show(getFragmentManager(), "dayCareSelect");
    }

    /**
     * Updates the list of institution base on the current {@link #childId} and the
     * currently selected date. {@link #selectedStartDate}
     * {@link CreateNotificationView#finishLoadingDayCares()} is called upon a successful load.
     */
    private void updateInstitutions() {
        new VolleyFeedHandles(getActivity())
                .nemplads_getRelevantInstitutions(childId, selectedStartDate.getTime(), new NetworkListener<Institution[]>() {
                    @Override
                    public void onError(String message, int status) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void acceptResponse(Institution[] response) {
                        // On error, loading is never finished in the view. Only a toast with the
                        // message is shown.
                        createView.finishLoadingDayCares();
                        // Repopulate list in dialog.
                        currentInstitutions = Arrays.asList(response);
                    }
                });
    }

    /**
     * Callback for the currently selected institution from the list.
     */
    @Override
    public void onDayCareSelected(Institution institution) {
        // Allow publishing now.
        selectedInstitution = institution;
        createView.setSelectedDayCare(institution);
    }

    /**
     * Callback for when the user clicks the create button - now it's action time!
     * <p>
     * Construct, publish and notify about the new data.
     */
    @Override
    public void onCreateDayCareClicked() {
        //Create the data object.
        Notification notification = new Notification(
                selectedInstitution.getName(),
                selectedInstitution.getObjectId(),
                selectedStartDate.getTime(),
                childId);

        // and publish it and show feedback.
        new VolleyFeedHandles(getActivity())
                .nemplads_createDeleteNotification(notification, new NetworkListener<Answer>() {
                    @Override
                    public void onError(String message, int status) {
                        Toast.makeText(getActivity(), getString(R.string.notification_create_error) + status, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void acceptResponse(Answer response) {
                        Toast.makeText(getActivity(), getString(R.string.notification_create_created), Toast.LENGTH_LONG).show();
                        ((BNetActivity) getActivity()).removeLastFragment();
                    }
                }, "api/notification/createnotification");
    }
}
