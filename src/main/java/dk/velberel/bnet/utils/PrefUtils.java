/*
 * Strings go straight into the default shared preferences. saveSerializeable and getSerializeable
 * add a serialize-and-Base64 step on top of those two calls, and deleteSerializable removes the
 * key whatever it holds.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Reads and writes values in the app's default shared preferences. Serializable objects are
 * stored as Base64 text of their Java serialization.
 */
public class PrefUtils {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveToPrefs(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a read right after sees the value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void saveSerializeable(Context context, String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the stream's buffered bytes; reading the array before that could
            // store a cut-off object.
            out.close();
            saveToPrefs(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object stored under the key, or null when there is none or it can't be read back.
     */
    public static Object getSerializeable(Context context, String key) {
        String stored = getFromPrefs(context, key, null);
        if (stored == null) {
            return null;
        }
        try {
            // Must decode with the same NO_WRAP flag that saveSerializeable encoded with.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteSerializable(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
}
