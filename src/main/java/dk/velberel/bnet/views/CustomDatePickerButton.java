/*
 * A button showing a label and a formatted date, which opens a DatePickerDialog when clicked. A
 * picked day is checked against optional institution opening hours. A day without business hours
 * shows an error toast and keeps the old date; otherwise setDate stores the day, rewrites the hint
 * and notifies the OnDateChangeListener. Min and max bounds are read when the dialog opens and
 * opening hours when a day is picked, so they can be set at any time. The click handler is
 * installed only by init, and it needs a non-null date.
 */
package dk.velberel.bnet.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomDatePickerButton extends RelativeLayout {
    public TextView text, hint;
    public Date date;
    /**
     * Epoch milliseconds for the picker bounds; 0 means no bound is applied.
     */
    public long minDate = 0, maxDate = 0;
    public OnDateChangeListener mListener;
    public DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The calendar starts at the current moment and only year, month and day are replaced,
            // so the time of day is the moment of picking. monthOfYear is zero-based, matching
            // Calendar.MONTH.
            Calendar calendar = Calendar.getInstance(Config.locale);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (!isDayAllowed(calendar)) {
                Toast.makeText(getContext(), getResources().getString(R.string.datepicker_dialog_error_invalid_date), Toast.LENGTH_LONG).show();
            } else {
                setDate(calendar.getTime());
            }
        }

    };
    public InstitutionOpeningHours mInstitutionOpeningHours;

    public CustomDatePickerButton(Context context) {
        super(context);
        inflate(context, R.layout.button_selector, this);
        // The framework calls onFinishInflate for views built from XML but not for views created
        // in code, so it is called here to find text and hint. The attribute constructor relies on
        // the framework's own call.
        onFinishInflate();
    }

    public CustomDatePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.button_selector, this);
    }

    private boolean isDayAllowed(Calendar calendar) {
        // With no opening hours, every day is allowed. Otherwise the Calendar day-of-week value
        // (Sunday 1 through Saturday 7) is passed through, and a null result marks the day as
        // closed.
        if (mInstitutionOpeningHours == null) return true;
        return mInstitutionOpeningHours.getBusinessHours(calendar.get(Calendar.DAY_OF_WEEK)) != null;
    }

    private void setOnClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance(Config.locale);
                // getDate must be non-null here, and the dialog opens on the stored day.
                cal.setTime(getDate());

                DatePickerDialog dialog = new DatePickerDialog(CustomDatePickerButton.this.getContext(), datePicker, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                // The dialog itself serves as the cancel button's listener, so the label comes
                // from app resources while DatePickerDialog's own click handling still runs.
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getContext().getString(R.string.datepicker_dialog_cancel), dialog);
                if (minDate != 0) dialog.getDatePicker().setMinDate(minDate);
                if (maxDate != 0) dialog.getDatePicker().setMaxDate(maxDate);
                dialog.show();
            }
        });
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance(Config.locale);
        calendar.setTime(date);
        return calendar;
    }

    public Date getDate() {
        return date;
    }

    public void init(String text, Date date) {
        // Order matters: the label and date are set first, which fires the listener once, and only
        // then does the view become clickable.
        this.text.setText(text);
        setDate(date);
        setOnClickListener();
    }

    /**
     * Like the two-argument init, this one stores the date, but shows the extra hint in front of
     * it.
     */
    public void init(String text, Date date, String extraHint) {
        this.text.setText(text);
        this.date = date;
        // Unlike setDate, this hint has no weekday and uses Config.locale, and extraHint is placed
        // right before the parenthesised day and month with no space added.
        setHint(extraHint + "(" + DateUtil.getFormattedDateStringFromDate("dd. MMMM", Config.locale, date) + ")");
        if (this.mListener != null) this.mListener.dateChanged(date);
        setOnClickListener();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        text = (TextView) findViewById(R.id.button_text);
        hint = (TextView) findViewById(R.id.button_hint);
    }

    public void setDate(Date date) {
        this.date = date;
        SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM");
        // The hint shows the weekday, then day and month in parentheses, in the app locale. The
        // listener fires on every call, including the one from the two-argument init.
        setHint(DateUtil.getFormattedDateStringFromDate("EEEE (dd. MMMM)", LocaleUtils.getAppLocale(), date));
        if (this.mListener != null) this.mListener.dateChanged(date);
    }

    public void setHint(String hint) {
        // The hint view is found in onFinishInflate, so this requires that method to have run.
        this.hint.setText(hint);
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        mListener = listener;
    }

    public void setOpeningHours(InstitutionOpeningHours insOpe) {
        mInstitutionOpeningHours = insOpe;
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    /**
     * Receives each date stored by setDate or by the three-argument init; days rejected against
     * opening hours never reach it.
     */
    public interface OnDateChangeListener {
        void dateChanged(Date date);
    }
}
