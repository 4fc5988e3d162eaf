package dk.velberel.bnet.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a string choice dialog, which is shown under the dialog's title and can be filled
 * after the dialog opened.
 */
public class StringAdapterWithHeader extends ArrayAdapter<String> {

    public StringAdapterWithHeader(Context context, List<String> items) {
        // The items are copied into a growable list, so adding to the adapter later neither
        // changes the caller's list nor fails on a fixed-size one.
        super(context, android.R.layout.select_dialog_item, new ArrayList<>(items));
    }
}
