/*
 * Collects a start date and a search mode for a child, then opens the next step with childId and
 * the start date in epoch milliseconds. If favorsInstitution is true the next step is
 * SelectInstitutionFragment; if false it is SearchResultFragment. The date defaults to the first
 * day of next month, and a picked date is accepted only if its end of day is still in the future.
 * On restore, a reopened date picker gets this fragment as its callback again, and a day care
 * dialog is dismissed.
 */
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
import dk.velberel.bnet.fragments.pickers.DatePickerFragment;
import dk.velberel.bnet.views.nemplads.SearchView;

import java.util.Calendar;
import java.util.Date;

/**
 * <p/>
 * Search is for looking up which institutions has vacant spot for a given child.
 * The search criteria holds data about the child.
 */
public class SearchFragment extends Fragment implements SearchView.SearchListener, DatePickerDialog.OnDateSetListener {
    public SearchView searchView;
    public Date       selectedStartDate;

    public int childId;

    /**
     * Defaults to choosing an institution; it decides both the button title and the fragment
     * opened by onSearchClicked.
     */
    public boolean favorsInstitution = true;

    /**
     * Adds one month and then sets the day to 1, keeping the current time of day. For example, 31
     * January becomes 28 or 29 February, then 1 February; 15 March becomes 1 April.
     */
    private Date firstDateInComingMonth() {
        Date today = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return cal.getTime();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only on a restore can the tagged dialogs already exist; the picker found there gets this
        // instance as its callback so its result reaches this fragment.
        if (savedInstanceState != null) {
            // fix dialog duplications
            DatePickerFragment datePickerFragment = ((DatePickerFragment)getFragmentManager().findFragmentByTag("datePicker"));
            SelectDayCareDialogFragment dayCareSelectFragment = ((SelectDayCareDialogFragment)getFragmentManager().findFragmentByTag("dayCareSelect"));
            if (datePickerFragment != null) {
                datePickerFragment.setCallback(this);
            }
            if (dayCareSelectFragment != null) {
                dayCareSelectFragment.dismiss();
            }
        }

        // Keeps a date already held by this instance; only a missing date gets the default.
        if (selectedStartDate == null) {
            selectedStartDate = firstDateInComingMonth();
        }

        this.childId = getArguments().getInt("childId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setHasOptionsMenu(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // See if we already have a view created for us
        if (searchView != null) {
            return searchView;
        }

        searchView = (SearchView) inflater.inflate(R.layout.nemplads_search_fragment, container, false);
        searchView.setSearchListener(this);

        searchView.setFavorsInstitution(favorsInstitution);

        if (selectedStartDate == null) {
            searchView.setSelectedDate(firstDateInComingMonth());
        }
        else{
            searchView.setSelectedDate(selectedStartDate);
        }

        return searchView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar cal = Calendar.getInstance(Config.locale);
        // The time is set to 23:59:59, so picking today still counts as in the future until the
        // end of the day. An earlier day is rejected with a toast and the date is left unchanged.
        cal.set(year, month, day, 23, 59, 59);

        Calendar now = Calendar.getInstance(Config.locale);
        if(now.before(cal)){
            selectedStartDate = cal.getTime();
            searchView.setSelectedDate(cal.getTime());

        }
        else {
            Toast.makeText(getActivity(), getString(R.string.nemplads_selfservice_choose_date_in_future), Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onFavorsInstitutionChanged(boolean newState) {
        favorsInstitution = newState;
        if(favorsInstitution){
            // The button title follows the mode: choose institution when true, search when false.
            searchView.setSearchButtonTitle(getString(R.string.nemplads_choose_institution));
        }
        else{
            searchView.setSearchButtonTitle(getString(R.string.Søg));
        }
    }

    @Override
    public void onSearchClicked() {
        Bundle b = new Bundle();
        b.putInt("childId", childId);
        // Passed as epoch milliseconds; selectedStartDate is non-null here because
        // onActivityCreated sets a default.
        b.putLong("startDate", selectedStartDate.getTime() );
        Fragment f;
        if(favorsInstitution){
            // switch to select institution fragment
            f = new SelectInstitutionFragment();
        }
        else{
            // switch to search results view fragment
            f = new SearchResultFragment();
        }
        f.setArguments(b);

        ((BNetActivity) getActivity()).switchFragment(f);
    }

    @Override
    public void onSelectDateClicked() {

        Bundle args = new Bundle();
        Calendar c = Calendar.getInstance();
        c.setTime(selectedStartDate);
        // The keys are "day", "Month" and "Year" with that exact casing; the month is Calendar's
        // zero-based value.
        args.putInt("day", c.get(Calendar.DATE));
        args.putInt("Month", c.get(Calendar.MONTH));
        args.putInt("Year", c.get(Calendar.YEAR));

        DatePickerFragment dpf = new DatePickerFragment();
        dpf.setArguments(args);
        dpf.setCallback(this);
        // The tag "datePicker" is what onActivityCreated looks up after a restore.
        dpf.show(getFragmentManager(), "datePicker");
    }





}
