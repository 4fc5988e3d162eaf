/*
 * Lists every kind of feed item; the factory maps only seven of these from JSON.
 */
package dk.velberel.bnet.feed.model;

/**
 * List of feed items
 */

public enum FeedItemType {
    Activity,
    News,
    MediaAlbum,
    MealPlan,
    Diary,
    Meta,
    Conference,
    Overview,
    CheckIn,
    Sticky,
    Notification,
    PlaydateInvitation,
    Survey
}
