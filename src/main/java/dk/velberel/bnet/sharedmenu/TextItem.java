package dk.velberel.bnet.sharedmenu;

import java.util.Date;

import dk.velberel.bnet.models.ListItem;

/**
 * A row of plain text in a history list; it has no dates and keeps its place when sorted.
 */
public class TextItem implements ListItem {

    public final String text;

    public TextItem(String text) {
        this.text = text;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }

    @Override
    public Date getFrom() {
        // No dates; readers of getFrom and getUntil must allow null.
        return null;
    }

    @Override
    public int getId() {
        // Every text row has id 0, so ids cannot tell text rows apart.
        return 0;
    }

    @Override
    public ListItem.type getType() {
        return ListItem.type.TEXT;
    }

    @Override
    public Date getUntil() {
        return null;
    }
}
