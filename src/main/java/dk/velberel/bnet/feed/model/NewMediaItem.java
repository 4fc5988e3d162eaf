package dk.velberel.bnet.feed.model;

/**
 * A photo or video of the gallery; MediaType 0 is a photo.
 */
public class NewMediaItem {
    public int Id;
    /**
     * Compare with 0 to tell a photo from a video.
     */
    public int MediaType;
    public String PhotoDescription;
    public String FileName;
}
