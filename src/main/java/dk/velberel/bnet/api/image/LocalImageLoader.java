package dk.velberel.bnet.api.image;

/** An image loader for local files; ImageViewWithLoading creates one and loads through Volley. */
public class LocalImageLoader {
}
