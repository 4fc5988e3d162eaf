/*
 * Adapts a list of DialogItemModel choices to rows of the platform's one-line list layout, giving
 * each row the choice's name and text colour.
 */
package dk.velberel.bnet.views.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a CustomMultipleChoiceDialog: each choice's name in its colour.
 */
public class MultipleChoiceDialogAdapter extends ArrayAdapter<DialogItemModel> {

    public MultipleChoiceDialogAdapter(Context context, ArrayList<DialogItemModel> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a single TextView; the superclass reuses
        // convertView or inflates a fresh row and fills it from toString, which the next lines
        // overwrite.
        TextView view = (TextView) super.getView(position, convertView, parent);
        DialogItemModel item = getItem(position);
        view.setText(item.getName());
        view.setTextColor(item.getColorResource());
        return view;
    }
}
