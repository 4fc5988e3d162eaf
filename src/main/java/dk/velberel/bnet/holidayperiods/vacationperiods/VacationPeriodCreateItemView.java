/*
 * A form row for one vacation day, showing the date, the short weekday name and an attending /
 * not-attending radio choice. init fills the row from a VacationPeriodDayModel, and getModel
 * writes the choice back into the same model.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.RoundedDate;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VacationPeriodCreateItemView extends RelativeLayout {
    public final RoundedDate roundedDate;
    public final RadioGroup radioGroup;
    public final TextView day;
    public VacationPeriodDayModel vpdm;

    public VacationPeriodCreateItemView(Context context) {
        this(context, null);
    }

    public VacationPeriodCreateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view and starts on "not attending" until init sets the
        // real value.
        RelativeLayout.inflate(context, R.layout.vacation_period_item, this);
        roundedDate = findViewById(R.id.vacation_period_item_rounded_date);
        radioGroup = findViewById(R.id.vacation_period_item_group);
        day = findViewById(R.id.vacation_period_item_day);
        radioGroup.check(R.id.vacation_period_item_not_attending);
    }

    private boolean isAttending() {
        return (radioGroup.getCheckedRadioButtonId() == R.id.vacation_period_item_attending);
    }

    private void setAttending(boolean isAttending) {
        radioGroup.check(isAttending ? R.id.vacation_period_item_attending : R.id.vacation_period_item_not_attending);
    }

    private void setDate(Date date) {
        roundedDate.setDate(date);
        // "EE" gives the short weekday name in the default locale, such as "Mon".
        SimpleDateFormat sm = new SimpleDateFormat("EE");
        String dayName = sm.format(date);
        day.setText(dayName);
    }

    /**
     * Needs init to have run first, because the stored model is changed in place and returned. If
     * attending, InstitutionId is set to id; otherwise it is set to -1. For example, a model with
     * 7 stays 7 if left as attending, and becomes -1 if switched off.
     */
    public VacationPeriodDayModel getModel(int id) {
        vpdm.InstitutionId = isAttending() ? id : -1;
        return vpdm;
    }

    public void init(VacationPeriodDayModel vpdm) {
        this.vpdm = vpdm;
        setDate(vpdm.date);
        // Any InstitutionId above 0 counts as attending, so 0 and -1 both show as not attending.
        setAttending(vpdm.InstitutionId > 0);
    }
}
