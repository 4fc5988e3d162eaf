/*
 * Supplies PostAddress suggestions for an autocomplete text field. The filter keeps entries whose
 * EmailName starts with the typed text, ignoring case. The full set is copied into itemsAll at
 * construction. items is the list the ArrayAdapter displays, and publishResults clears and refills
 * it. Because itemsAll never changes, each filtering pass searches every address again instead of
 * only the last results.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import dk.velberel.bnet.models.PostAddress;

import java.util.ArrayList;

public class PostAddressAdapter extends ArrayAdapter<PostAddress> {

    public final Context mContext;
    public final ArrayList<PostAddress> itemsAll;
    public final ArrayList<PostAddress> suggestions;
    public final ArrayList<PostAddress> items;
    public final int viewResourceId;

    public PostAddressAdapter(Context context, int textViewResourceId, ArrayList<PostAddress> items) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.items = items;
        // This is a shallow copy, so later clear and add calls on items cannot shrink the search
        // base.
        this.itemsAll = (ArrayList<PostAddress>) items.clone();
        this.suggestions = new ArrayList<>();
        this.viewResourceId = textViewResourceId;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Looks up by exact, case-sensitive EmailName and searches every address, not just the shown
     * ones. It returns the first match, or null if none matches.
     */
    public PostAddress getItem(String email) {
        for (PostAddress postAddress : itemsAll) {
            if (postAddress.EmailName.equals(email)) {
                return postAddress;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast straight to PostAddressItemView, because this adapter only
        // creates rows of that type.
        PostAddressItemView itemView = (PostAddressItemView) convertView;
        if (itemView == null) {
            itemView = new PostAddressItemView(mContext);
        }
        itemView.init(getItem(position));

        return itemView;
    }

    public Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The chosen suggestion is written into the text field as its EmailName.
            String str = ((PostAddress) (resultValue)).EmailName;
            return str;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // A null constraint gives empty results with count 0, so publishResults leaves the
            // current list as it is.
            if (constraint != null) {
                suggestions.clear();
                for (PostAddress PostAddress : itemsAll) {
                    // Both sides are lower-cased. For example, typing "an" matches an EmailName of
                    // "Anna" but not "Joan".
                    if (PostAddress.EmailName.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(PostAddress);
                    }
                }
                FilterResults filterResults = new FilterResults();
                // A copy, since the suggestions list is refilled by the next filtering pass while
                // these results may still be published.
                filterResults.values = new ArrayList<>(suggestions);
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<PostAddress> filterList = (ArrayList<PostAddress>) results.values;
            // When nothing matches, count is 0 and the previous suggestions stay on screen instead
            // of being cleared.
            if (results.count > 0) {
                clear();
                for (PostAddress PostAddress : filterList) {
                    add(PostAddress);
                }
                notifyDataSetChanged();
            }
        }
    };
}
