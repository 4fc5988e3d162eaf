/*
 * The constructor draws a filled oval in the main colour behind centred white text, and setDate
 * fills in the two lines.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import dk.velberel.bnet.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A round badge showing a date's day of month above its short month name.
 */
public class RoundedDate extends AppCompatTextView {

    public RoundedDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(context, R.color.main));
        setBackground(circle);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setDate(Date date) {
        // No locale is given, so the month name follows the default locale, which
        // MyContextWrapper.wrap sets; in English, 5 March shows "5" over "Mar".
        setText(new SimpleDateFormat("d\nMMM").format(date));
    }
}
