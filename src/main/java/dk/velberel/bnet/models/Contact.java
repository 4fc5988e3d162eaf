package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * A child of the institution with the contacts of its parents.
 */
public class Contact implements ListItem, Serializable {
    public String ChildName;
    public ContactParent[] Contacts;

    /**
     * True when the child's name or any text of its contacts holds the given text, ignoring case.
     */
    public boolean containsString(String text) {
        // Lowercased once with Locale.ROOT, like each field, so matching doesn't depend on the
        // device language, such as Turkish dotless i.
        String search = text.toLowerCase(Locale.ROOT);
        if (contains(ChildName, search)) {
            return true;
        }
        // With no contacts, only the child's name is searched.
        if (Contacts != null) {
            for (ContactParent parent : Contacts) {
                if (contains(parent.Name, search) || contains(parent.Address, search)
                        || contains(parent.Phone, search) || contains(parent.Phone2, search)
                        || contains(parent.Mobile, search) || contains(parent.Email, search)
                        || contains(parent.Email2, search)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(String value, String search) {
        // Null fields never match.
        return value != null && value.toLowerCase(Locale.ROOT).contains(search);
    }

    /**
     * Contacts sort by child name; against other rows they keep their place.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof Contact && ChildName != null && ((Contact) o).ChildName != null) {
            return ChildName.compareToIgnoreCase(((Contact) o).ChildName);
        }
        // Returns 0 when either name is null or the other row isn't a Contact, so a stable sort
        // leaves those rows where they were.
        return 0;
    }

    @Override
    public Date getFrom() {
        // Contacts carry no dates or id, so getFrom and getUntil return null and getId returns 0.
        return null;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public ListItem.type getType() {
        return ListItem.type.CONTACT;
    }

    @Override
    public Date getUntil() {
        return null;
    }
}
