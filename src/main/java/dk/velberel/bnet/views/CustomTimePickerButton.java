/*
 * A clickable row that shows a label and the chosen time of day as hint text, and opens a 24-hour
 * TimePickerDialog when tapped. init sets the label and starting date and installs the click
 * handler. The dialog reports back through timePicker, which accepts a time only if isValidTime
 * finds it inside the min/max window, and otherwise shows a toast naming that window. Every change
 * goes through setDate, which runs updateHint to clamp the stored date into the window and redraw
 * it as "HH:mm", then notifies mListener. The child views are looked up in onFinishInflate, so the
 * other methods rely on it having run.
 */
package dk.velberel.bnet.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomTimePickerButton extends RelativeLayout {

	public CustomTimePickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.custom_time_picker, this);
	}
	public CustomTimePickerButton(Context context) {
		super(context);
		inflate(context, R.layout.custom_time_picker, this);
	}
	public TextView text;
	public TextView hint;
	/**
	 * Current selection; null means no time is chosen, and the hint then shows the "not set"
	 * string.
	 */
	public Date date;
	public ImageView selectArrow;
	public OnDateChangeListener mListener;
	/**
	 * Inclusive bounds of the allowed window; the defaults 00:00 to 23:59 cover the whole day.
	 */
	public int minHour = 0;
	public int maxHour = 23;
	public int minMinute = 0;
	public int maxMinute = 59;
	
	/**
	 * When showNothing is true, the dialog gets a neutral button that clears the selection by
	 * setting the date to null.
	 */
	public void init(String buttonText, Date defaultDate, final boolean showNothing){
		text.setText(buttonText);
		setDate(defaultDate);
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Calendar cal = Calendar.getInstance(Config.locale);
				// The dialog opens at the current selection, or at the current time when nothing
				// is selected.
				cal.setTime( date != null ? date : new Date() );
				TimePickerDialog tpDialog = new TimePickerDialog(getContext(), timePicker, 
						cal.get(Calendar.HOUR_OF_DAY), 
						cal.get(Calendar.MINUTE), 
						true);
				// The dialog is passed as the listener of its own cancel button.
				tpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.timepicker_dialog_cancel), tpDialog);
				if( showNothing ){	
					tpDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(R.string.timepicker_dialog_delete), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setDate(null);
							}
						});
				}
				tpDialog.show();
			}
		});
	}
	
	/**
	 * True when the hour lies strictly between minHour and maxHour, or equals minHour with the
	 * minute at least minMinute, or equals maxHour with the minute at most maxMinute. Example: in
	 * a window of 08:30 to 16:00, 08:15 fails every clause, while 12:00 passes the middle one.
	 */
	private boolean isValidTime (Calendar cal) {
        boolean bool = false;
        if ((cal.get(Calendar.HOUR_OF_DAY) == this.minHour && cal.get(Calendar.MINUTE) >= this.minMinute) || (cal.get(Calendar.HOUR_OF_DAY) == this.maxHour && cal.get(Calendar.MINUTE) <= this.maxMinute) || (cal.get(Calendar.HOUR_OF_DAY) < this.maxHour && cal.get(Calendar.HOUR_OF_DAY) > this.minHour))
                bool = true;
        return bool;
	}
	
	public void setOnDateChangeListener(OnDateChangeListener listener){
		mListener = listener;
	}
	
	public TimePickerDialog.OnTimeSetListener timePicker = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The calendar starts at now, so the date part is today and only the hour and minute
			// are replaced.
			Calendar cal = Calendar.getInstance(Config.locale);
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			if (isValidTime(cal))
				setDate(cal.getTime());
			else {
				String str = getResources().getString(R.string.timepicker_dialog_alert_invalid_business_hours);
				// Minutes are padded to two digits but hours are not, so 7 and 5 become "7:05".
				// The format string is expected to take the start and the end as its two
				// arguments.
				String startStr = minHour + ":" + ((minMinute < 10 ) ? "0" + minMinute : minMinute + "");
				String endStr = maxHour + ":" + ((maxMinute < 10 ) ? "0" + maxMinute : maxMinute + "");

				str = String.format(str, startStr, endStr);
				Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		text = (TextView) findViewById(R.id.button_text);
		hint = (TextView) findViewById(R.id.button_hint);
		selectArrow = (ImageView) findViewById(R.id.imageview_select_arrow);
	}
	public void setHint(String s){
		hint.setText(s);
	}
	
	/**
	 * Set time-picker maximum time. Valid input {00:00 - 23:59}
	 * @param hour valid range {0 - 23}
	 * @param minute valid range {0 - 59}
	 */
	public void setMaximumTime(int hour, int minute){
		// Inputs are clamped to 0–23 and 0–59. updateHint then pulls any current date back inside
		// the new window.
		hour = (hour < 0) ? 0 : ((hour > 23) ? 23 : hour);
		minute = (minute < 0) ? 0 : ((minute > 59) ? 59 : minute);
		this.maxHour = hour;
		this.maxMinute = minute;
		updateHint();
	}

	public void setMinimumTime (int hour, int minute) {
		hour =  (hour < 0) ? 0 : (hour > 23) ? 23 : hour;
		minute = (minute < 0) ? 0 : (minute > 59) ? 59 : minute;
		this.minHour = hour;
		this.minMinute = minute;
		updateHint();
	}

	public void setPickerSelectable(boolean selectable){
		if(selectable){
			selectArrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the arrow's space in the layout, so the row does not shift.
			// setClickable below decides whether the dialog can open.
			selectArrow.setVisibility(View.INVISIBLE);
		}
		setClickable(selectable);
	}
	
	private void updateHint() {
		if (date != null) {
			Calendar cal = Calendar.getInstance(Config.locale);
			cal.setTime(date);

			// A date before the window moves to the minimum and a date after it moves to the
			// maximum. Example: with a window of 08:00 to 16:00, a date of 17:20 becomes 16:00.
			if (cal.get(Calendar.HOUR_OF_DAY) < this.minHour || (cal.get(Calendar.HOUR_OF_DAY) == this.minHour && cal.get(Calendar.MINUTE) < this.minMinute)) {
				cal.set(Calendar.HOUR_OF_DAY, this.minHour);
				cal.set(Calendar.MINUTE, this.minMinute);
			} else if (cal.get(Calendar.HOUR_OF_DAY) > this.maxHour || (cal.get(Calendar.HOUR_OF_DAY) == this.maxHour && cal.get(Calendar.MINUTE) > this.maxMinute)) {
				cal.set(Calendar.HOUR_OF_DAY, this.maxHour);
				cal.set(Calendar.MINUTE, this.maxMinute);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			// The clamped value is written back, so getDate returns the adjusted time.
			date = cal.getTime();
			setHint(sdf.format(date));
		} else {
			setHint(getContext().getString(R.string.Ikke_angivet));
		}
	}
	
	public void setDate(Date d){
		// The old date is copied before it is overwritten. The listener receives d as passed in,
		// while date may since have been clamped by updateHint.
		Date old = date != null ? new Date(date.getTime()) : null;
		date = d;
		updateHint();
		if(mListener != null){
			mListener.dateChanged(d, old);
		}
	}
	
	public Date getDate(){
		return date;
	}
	
	public void setText(String s){
		text.setText(s);
	}
	public String getHint(){
		return hint.getText().toString();
	}

	/**
	 * oldDate is null when there was no earlier selection.
	 */
	public interface OnDateChangeListener{
		public void dateChanged(Date newDate, Date oldDate);
	}
}
