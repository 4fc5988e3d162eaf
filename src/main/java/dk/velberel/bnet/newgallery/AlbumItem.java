package dk.velberel.bnet.newgallery;

/**
 * An album of the gallery: its name and the url of its cover picture.
 */
public class AlbumItem {
    public String name;
    /**
     * Url of the cover picture, not of the album itself.
     */
    public String url;
}
