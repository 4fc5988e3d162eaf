/*
 * Edits one vacation period for a child. The VacationPeriod passed as the "item" extra supplies
 * one row view per day and the list of institutions shown in a spinner. On accept, each row builds
 * its day model using the selected institution id, and the list is sent with putVacationPeriod.
 * The activity closes on success; on failure it shows an error and turns off the top bar's
 * progress indicator.
 */
package dk.velberel.bnet.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodCreateItemView;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodDayModel;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodInstitutionModel;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;

import java.util.ArrayList;
import java.util.List;

public class VacationPeriodActivity extends BaseActivity implements MenuTopbar.HeaderResponse {

    public VacationPeriod vp;
    public LinearLayout container;
    public SpinnerWithDefaultText spinner;
    public ArrayAdapter<VacationPeriodInstitutionModel> typeAdapter;
    public MenuTopbar menu;

    /**
     * Returns 0 when nothing is selected, which accept treats as no institution chosen.
     */
    private int getSelectedInstitutionId() {
        VacationPeriodInstitutionModel selectedInstitution = (VacationPeriodInstitutionModel) spinner.getSelectedItem();
        if (selectedInstitution == null) return 0;
        return selectedInstitution.InstitutionId;
    }

    private void initItems() {
        // Rows are added in the order of vp.Days. accept reads them back by walking the
        // container's children, skipping any child of another type.
        for (VacationPeriodDayModel vpd : vp.Days) {
            VacationPeriodCreateItemView view = new VacationPeriodCreateItemView(this);
            view.init(vpd);
            container.addView(view);
        }
    }

    private void initTop() {
        // Copies the list into an array for the ArrayAdapter.
        VacationPeriodInstitutionModel[] informationArray = new VacationPeriodInstitutionModel[vp.Institutions.size()];
        for (int i = 0; i < vp.Institutions.size(); i++) informationArray[i] = vp.Institutions.get(i);
        spinner = findViewById(R.id.activity_vacation_period_institutionSelector);
        typeAdapter = new ArrayAdapter<>(this, R.layout.single_line_spinner_item, informationArray);
        spinner.setLayout(R.layout.single_line_spinner_item);
        spinner.setAdapter(typeAdapter);
        spinner.setPrompt(getString(R.string.choose_institution));

        // If a specific institution was chosen, set the spinner's selected item to this institution.
        if (vp.Days.get(0).InstitutionId > 0) {
            // Only the first day is consulted, so vp.Days must be non-empty here or get(0) throws.
            // An id of 0 or below leaves the spinner on its default.
            VacationPeriodInstitutionModel theInstitution = vp.getInstitutionById(vp.Days.get(0).InstitutionId);
            if (theInstitution != null) {
                spinner.setSelection(vp.Institutions.indexOf(theInstitution));
            }
        }
    }

    /**
     * A day counts as attending when its InstitutionId is -1 or greater, so only -1 or lower means
     * absent. For example, ids [-1, 0] give true.
     */
    private boolean isAttendingSome(List<VacationPeriodDayModel> days) {
        for (VacationPeriodDayModel vpdm : days
        ) if (vpdm.InstitutionId > -1) return true;
        return false;
    }

    @Override
    public void accept() {
        List<VacationPeriodDayModel> newDays = new ArrayList<>();
        int theInstitutionId = getSelectedInstitutionId();
        for (int i = 0; i < container.getChildCount(); ++i) {
            View v = container.getChildAt(i);
            if (v instanceof VacationPeriodCreateItemView) {
                newDays.add(((VacationPeriodCreateItemView) v).getModel(theInstitutionId));
            }
        }

        // Example: with no institution selected (0) and any day attending, submission stops. If
        // every day is -1, the period can be sent with institution 0.
        if (theInstitutionId == 0 && isAttendingSome(newDays)) {
            Toast.makeText(this, getString(R.string.no_institution_selected), Toast.LENGTH_LONG).show();
            // Hides the progress indicator so the user can correct the choice and try again.
            menu.setProgressVisible(false);
            return;
        }

        VolleyFeedHandles volley = new VolleyFeedHandles(this);
        volley.putVacationPeriod(vp.ChildId, vp.VacationPeriodId, newDays, new NetworkListener<String>() {
            @Override
            public void onError(String message, int errorCode) {
                new StringBuilder("holidayPeriodActivity error: ").append(errorCode).toString();
                Toast.makeText(VacationPeriodActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                menu.setProgressVisible(false);
            }

            @Override
            public void acceptResponse(String vacationPeriod) {
                // The activity closes only after the server accepts the update.
                finish();
            }
        });
    }

    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vacation_period);

        vp = (VacationPeriod) getIntent().getSerializableExtra("item");

        container = findViewById(R.id.activity_vacation_period_container);

        initTop();
        initItems();

        menu = findViewById(R.id.activity_vacation_period_menu);
        menu.init(getResources().getString(R.string.VacationBooking), this);
    }
}
