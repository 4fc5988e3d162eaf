/*
 * Selection state lives on each MediaItem, so the helpers here read and write it item by item
 * instead of keeping their own record. getItems hands out the live list, so changes made through
 * it show up here too.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.feed.model.MediaItem;

import java.util.ArrayList;
import java.util.Date;

// Media items of a gallery grouped under one date

public class GalleryItem {
    public Date date;
    public ArrayList<MediaItem> items;

    public GalleryItem(Date date) {
        this.date = date;
        // Starts with an empty list so that addMediaItem can append at once.
        this.items = new ArrayList<>();
    }

    public void addMediaItem(MediaItem item) {
        this.items.add(item);
    }

    public Date getDate() {
        return date;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public ArrayList<MediaItem> getSelectedItems() {
        // Builds a new list on each call and keeps the items' order; an item selected later is not
        // added to a list that was already returned.
        ArrayList<MediaItem> selectedList = new ArrayList<>();
        for (MediaItem item : this.items) {
            if (item.isSelected()) {
                selectedList.add(item);
            }
        }
        return selectedList;
    }

    public boolean isAllSelected() {
        // An empty gallery reports true, because no item fails the check.
        boolean result = true;
        for (MediaItem item : this.items) {
            if (!item.isSelected()) {
                result = false;
                break;
            }
        }
        return result;
    }

    public void setAllSelected(boolean selected) {
        for (MediaItem item : this.items)
            item.setSelected(selected);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setSelection(int position, boolean selected) {
        // position is an index into items; ArrayList.get throws IndexOutOfBoundsException outside
        // 0 to size-1.
        this.items.get(position).setSelected(selected);
    }
}
