/*
 * isCategory decides each header's role, and both isEnabled and getView ask it, so a category row
 * is drawn bold and refuses clicks.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceActivity.Header;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The settings list: headers without a fragment or intent are category titles (bold, not
 * clickable); the others show their title only, as their summary names their category.
 */
public class PreferenceHeaderAdapter extends ArrayAdapter<Header> {
    public PreferenceHeaderAdapter(Context context, List<Header> headers) {
        super(context, 0, headers);
    }

    private static boolean isCategory(Header header) {
        return header.fragment == null && header.intent == null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isCategory(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Header header = getItem(position);
        // The cast holds because simple_list_item_1's root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(header.getTitle(getContext().getResources()));
        // Set on every bind, since a recycled bold category row may now show a plain header.
        view.setTypeface(null, isCategory(header) ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
