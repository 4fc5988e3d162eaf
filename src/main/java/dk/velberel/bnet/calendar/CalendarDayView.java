package dk.velberel.bnet.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends Linear Layout and creates a view with a day on it.
 */
public class CalendarDayView extends LinearLayout {

    //View with the first letter of the weekday
    public TextView txtDay;

    //View with the day of month number
    public TextView txtDate;

    //Date shown by this view, set through setDate
    public Date dateContent;

    //Holder for the event dots
    public View dotView;

    //Absence icon indicator
    public ImageView imgAbsence;

    public final Context mContext;

    public CalendarDayView(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.feed_meta_day_item, this);
        initFields();
    }

    private void initFields() {
        txtDay = (TextView) findViewById(R.id.feed_meta_day_letter);
        txtDate = (TextView) findViewById(R.id.feed_meta_day_number);
        dotView = findViewById(R.id.feed_meta_day_dotholder);
        imgAbsence = (ImageView) findViewById(R.id.feed_meta_day_absence_icon_holder);
    }

    public Date getDate() {
        return dateContent;
    }

    /**
     * This is the setter for the date itself.
     *
     * @param date Date of what the layout should show
     */
    public void setDate(Date date) {
        // The date is stored before formatting, so getDate returns it even if formatting fails.
        dateContent = date;
        // Formats with the view's configured locale so weekday letters follow the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("E", mContext.getResources().getConfiguration().locale);
        // Uses the first character of the locale's short weekday name, upper-cased, e.g. "Mon"
        // becomes "M".
        txtDay.setText(sdf.format(date).substring(0, 1).toUpperCase());

        // "dd" pads to two digits, so the 5th shows as "05".
        sdf = new SimpleDateFormat("dd", mContext.getResources().getConfiguration().locale);
        txtDate.setText(sdf.format(date));

    }

    /**
     * Sets the background of the number
     *
     * @param resId Drawable ID
     */
    public void setNumberBackground(int resId) {
        txtDate.setBackgroundResource(resId);
    }

    /**
     * Sets the text color of the number textfield
     *
     * @param color color
     */
    public void setNumberTextColor(int color) {
        txtDate.setTextColor(color);
    }


    public void setNumberBackground(Drawable drawable) {
        txtDate.setBackground(drawable);
    }
}
