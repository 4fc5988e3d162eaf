// Stand-in for RadioRealButton (co.ceryle.radiorealbutton), which no registry here serves.
// One choice in a RadioRealButtonGroup: a plain Button (label via android:text); the group
// marks the chosen one as selected.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RadioRealButton extends Button {

    public RadioRealButton(Context context) {
        super(context);
    }

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
