/*
 * Binds a week header row: shows the week number and, when editable, a type spinner whose choice
 * is applied to every day of that week through HolidayPeriodAdapter.updateDaysTo. init must run
 * before the spinner is set up, because the saved selection and the listener both read the bound
 * header.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;

public class CareRequirementsHeaderView extends CareRequirementsAbstract {
    public boolean mIsEditable;
    public CareRequirementsHeader crh;

    public final HolidayPeriodAdapter adapter;
    public final TextView week;
    public final SpinnerWithDefaultText spinner;

    public final Context mContext;

    public ArrayAdapter<String> typeAdapter;

    public CareRequirementsHeaderView(View v, Context c, HolidayPeriodAdapter adapter, boolean isEditable) {
        super(v, c);
        this.mContext = c;
        this.adapter = adapter;

        week = (TextView)v.findViewById(R.id.care_requirements_header_header_number);
        this.mIsEditable = isEditable;

        spinner = (SpinnerWithDefaultText)v.findViewById(R.id.care_requirements_header_spinner);
    }

    /**
     * A stored selection index is restored before the listener is attached, so the restored
     * position is also the one the first callback reports.
     */
    private void initTypeSpinner(){
        String[] types = this.mContext.getResources().getStringArray(R.array.holiday_period_type);
        typeAdapter = new ArrayAdapter<String>(this.mContext, R.layout.single_line_spinner_item, types);
        spinner.setLayout(R.layout.single_line_spinner_item);
        spinner.setAdapter(typeAdapter);

        if(crh.getSelectedIndex() != -1)
            spinner.setSelection(crh.getSelectedIndex());

        spinner.setPrompt(mContext.getString(R.string.Vælg));

        // A one-element array lets the anonymous listener change the flag; the first callback,
        // raised for the initial selection, is skipped so that binding alone does not rewrite the
        // week.
        boolean[] firstTrigger = {true};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (firstTrigger[0]) {
                    firstTrigger[0] = false;
                    return;
                }
                // Position 0 marks the week's days Vacation; any other position marks them
                // NoReply, with the header's start calendar identifying the week.
                if(i == 0)
                    adapter.updateDaysTo(CareRequirements.PeriodType.Vacation, crh.getCalendar());
                else
                    adapter.updateDaysTo(CareRequirements.PeriodType.NoReply, crh.getCalendar());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }


      @Override
    public void init(ICareRequirementsItem object) {
        crh = (CareRequirementsHeader) object;
        week.setText(crh.getWeekNumber());
        // When not editable the spinner is disabled and gets no adapter or listener.
        spinner.setEnabled(mIsEditable);
        if(mIsEditable)
            initTypeSpinner();
    }
}
