package dk.velberel.bnet.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The list of a string dialog whose title sits above the rows; rows can be added while the
 * dialog is open.
 */
public class StringAdapterWithHeader extends ArrayAdapter<String> {

    public StringAdapterWithHeader(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
