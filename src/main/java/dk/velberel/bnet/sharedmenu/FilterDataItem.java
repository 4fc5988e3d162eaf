/*
 * List model for the search field row. It carries only an enabled flag and an optional listener,
 * and filter passes the typed text on to that listener. It has no id or dates, and compareTo
 * returns 0 for any object, so sorting treats it as equal to every other item.
 */
package dk.velberel.bnet.sharedmenu;

import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;

public class FilterDataItem implements ListItem, Serializable {

    public boolean enabled;

    public FilterListener filterListener;
    public interface FilterListener {
        void filter(String searchFor);
    }

    public FilterDataItem() {
        enabled = false;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void filter(String searchText) {
        if (filterListener != null) {
            filterListener.filter(searchText);
        }
    }

    @Override
    public ListItem.type getType() {
        return ListItem.type.FILTERFIELD;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public Date getFrom() {
        return null;
    }

    @Override
    public Date getUntil() {
        return null;
    }

    public void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }
}
