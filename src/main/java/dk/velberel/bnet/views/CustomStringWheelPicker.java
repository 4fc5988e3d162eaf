/*
 * Sets up a NumberPicker so that positions 0 to n-1 show the given strings in order, and the
 * selected value is the index into that array.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Wheel that picks one of a list of strings.
 */
public class CustomStringWheelPicker extends NumberPicker {

    public CustomStringWheelPicker(Context context) {
        super(context);
    }

    public CustomStringWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String[] values) {
        setDisplayedValues(null);
        setMinValue(0);
        // For three strings the range becomes 0 to 2. An empty array gives -1, which NumberPicker
        // rejects.
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }
}
