package dk.velberel.bnet.feed.model;

import dk.velberel.bnet.models.profile.Child;

import java.util.List;

/**
 * The top of the feed: the children and the coming days.
 */
public class MetaFeedItem extends FeedItem {
    /**
     * The children listed at the top of the feed; calendarItems holds the coming days.
     */
    public List<Child> children;
    public List<CalendarItem> calendarItems;
}
