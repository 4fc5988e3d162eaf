package dk.velberel.bnet.feed.model;

/**
 * New photos and videos; they come in mediaItems.
 */
public class MediaAlbumFeedItem extends FeedItem {
}
