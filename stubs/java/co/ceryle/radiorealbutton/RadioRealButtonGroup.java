// Stand-in for RadioRealButton (co.ceryle.radiorealbutton), which no registry here serves.
// A LinearLayout of RadioRealButton children, one of them selected: a click selects that button
// and calls the listener with its position; setPosition selects without calling the listener.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RadioRealButtonGroup extends LinearLayout {

    public interface OnClickedButtonListener {
        void onClickedButton(RadioRealButton button, int position);
    }

    private OnClickedButtonListener listener;
    private int position = -1;

    public RadioRealButtonGroup(Context context) {
        super(context);
    }

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RadioRealButton) {
            child.setOnClickListener(v -> {
                int clicked = indexOfChild(v);
                setPosition(clicked);
                if (listener != null) listener.onClickedButton((RadioRealButton) v, clicked);
            });
            child.setSelected(indexOfChild(child) == position);
        }
    }
}
