/*
 * Holds the search form: a switch for wanting a specific day care, a button that shows the chosen
 * date, and the search button. Every control forwards to the listener, which onFinishInflate wires
 * up after looking up the children. The host pushes state back in with setFavorsInstitution,
 * setSelectedDate and setSearchButtonTitle.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;

import java.text.DateFormat;
import java.util.Date;

/**
 * Root of nemplads_search_fragment: the start date, whether a specific day care is wanted, and the
 * search button. Child views are looked up in onFinishInflate.
 */
public class SearchView extends LinearLayout {
    public SearchListener listener;
    public CompoundButton favorsInstitutionSwitch;
    public Button btnSelectDate;
    public Button btnSearch;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        favorsInstitutionSwitch = findViewById(R.id.nemplads_search_favors_institution);
        btnSelectDate = findViewById(R.id.nemplads_search_date);
        btnSearch = findViewById(R.id.nemplads_search_button);
        // A change listener on a CompoundButton also fires when setChecked changes the state from
        // code, not only on a user tap.
        favorsInstitutionSwitch.setOnCheckedChangeListener((button, checked) -> listener.onFavorsInstitutionChanged(checked));
        btnSelectDate.setOnClickListener(v -> listener.onSelectDateClicked());
        btnSearch.setOnClickListener(v -> listener.onSearchClicked());
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setFavorsInstitution(boolean favorsInstitution) {
        // When this changes the state, the listener above runs and calls
        // onFavorsInstitutionChanged, so the listener must already be set; an unchanged state
        // fires nothing.
        favorsInstitutionSwitch.setChecked(favorsInstitution);
    }

    public void setSelectedDate(Date date) {
        // The chosen date becomes the button's own label, in the long date style of Config.locale.
        btnSelectDate.setText(DateFormat.getDateInstance(DateFormat.LONG, Config.locale).format(date));
    }

    public void setSearchButtonTitle(String title) {
        btnSearch.setText(title);
    }

    public interface SearchListener {
        void onFavorsInstitutionChanged(boolean newState);
        void onSearchClicked();
        void onSelectDateClicked();
    }
}
