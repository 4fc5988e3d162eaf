package common.util.debug.log;

import android.util.Log;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.api.VolleySingleton;

/**
 * Debug logging and image loading helpers used across the app.
 */
public class DebugLogger {
    private static final String TAG = "BNet";

    /** Logs the label followed by the value. */
    public static void log(Object label, Object value) {
        // No separator is added between label and value, so the label must carry its own; a null
        // label or value prints as "null".
        Log.d(TAG, label + String.valueOf(value));
    }

    public static void logValue(Object label, Object value) {
        log(label, value);
    }

    /** Loads the image at the URL into the view through the shared image loader. */
    public static void loadImage(NetworkImageView view, String url) {
        view.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
    }

    public static void loadPortrait(NetworkImageView view, String url) {
        // Portraits get no separate handling; this loads exactly as loadImage does.
        loadImage(view, url);
    }
}
