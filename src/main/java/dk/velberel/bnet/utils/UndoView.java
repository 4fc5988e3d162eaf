package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

/**
 * A bar telling how many items were just deleted, with a button that undoes it.
 */
public class UndoView extends LinearLayout {

    private final TextView text;
    private final Button undoButton;

    public UndoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        int padding = Converter.dpToPx(context, 8);
        // Padding is 16dp on the left and 8dp on the other sides.
        setPadding(padding * 2, padding, padding, padding);

        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        // Zero width with weight 1 lets the text take the room the button leaves, so a long
        // message can't push the button out.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        undoButton = new Button(context);
        undoButton.setText(R.string.undo_view_undo);
        addView(undoButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Lets the undo button undo the deletions of a DeleteWithUndo (its click listener).
     */
    public void init(View.OnClickListener deleteWithUndo) {
        // Replaces any earlier listener. Until this is called, the button does nothing.
        undoButton.setOnClickListener(deleteWithUndo);
    }

    public void setText(String message) {
        text.setText(message);
    }
}
