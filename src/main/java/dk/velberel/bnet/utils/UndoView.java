package dk.velberel.bnet.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

/**
 * Bar telling how many rows are being deleted, with an undo button that calls back to the
 * DeleteWithUndo that owns the bar.
 */
public class UndoView extends LinearLayout {

    public TextView text;

    public UndoView(Context context) {
        super(context);
        inflate(context, R.layout.undo_view, this);
        text = findViewById(R.id.undo_view_text);
    }

    public void init(DeleteWithUndo deleteWithUndo) {
        findViewById(R.id.undo_view_button).setOnClickListener(deleteWithUndo);
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
