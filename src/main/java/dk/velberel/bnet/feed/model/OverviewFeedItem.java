/*
 * Summarises one child's overview entries, looking up the child's display name in the shared
 * Profile and presenting the deserialized Items array as a list without null entries.
 */
package dk.velberel.bnet.feed.model;

import dk.velberel.bnet.models.profile.Profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Overview item
 */

public class OverviewFeedItem extends FeedItem implements Serializable {

    public String ChildFirstName;
    public int ChildId;
    public OverviewSubType[] Items;
    public ArrayList<OverviewSubType> list;

    /**
     * Returns the empty string when the profile has no child with this ChildId.
     */
    public String getDisplayName() {
        String name = "";

        if (Profile.getInstance().getChildById(ChildId) != null) {
            name = Profile.getInstance().getChildById(ChildId).getDisplayName();
        }

        return name;
    }

    /**
     * Builds the list on the first call, skipping null entries, and caches it; calling setItems
     * afterwards does not refresh the cached list.
     */
    public List<OverviewSubType> getItems() {
        if (list == null) {
            list = new ArrayList<>();

            for (OverviewSubType ist : Items) {
                if (ist != null) {
                    list.add(ist);
                }
            }
        }

        return list;
    }

    public void setItems(OverviewSubType[] items) {
        Items = items;
    }
}
