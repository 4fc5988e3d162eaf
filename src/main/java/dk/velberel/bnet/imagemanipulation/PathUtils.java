package dk.velberel.bnet.imagemanipulation;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import dk.velberel.bnet.utils.DownloadDirectoryType;
import dk.velberel.bnet.utils.GeneralUtils;

/**
 * Where downloaded and picked files live on the device.
 */
public class PathUtils {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi");

    private static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A name with no dot gives "", which is neither image nor video; "a.tar.gz" gives "gz".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static boolean isFileAnImage(String fileName) {
        return GeneralUtils.isFileAnImage(getExtension(fileName));
    }

    public static boolean isFileAVideo(String fileName) {
        // Lowercased, so "MP4" counts. isFileAnImage gets the extension as written.
        return VIDEO_EXTENSIONS.contains(getExtension(fileName).toLowerCase());
    }

    /**
     * A file of that name in the shared Pictures (images) or Movies (videos) folder.
     */
    public static File getDirectoryProcessedMedia(String fileName) {
        // Anything that isn't a video goes to Pictures, including files that aren't images.
        File directory = Environment.getExternalStoragePublicDirectory(isFileAVideo(fileName) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        // The result is ignored; mkdirs also returns false when the folder already exists.
        directory.mkdirs();
        return new File(directory, fileName);
    }

    /**
     * A file of that name in the app's own folder for the kind of download.
     */
    public static File getDirectoryProcessedFile(String fileName, Context context, DownloadDirectoryType type) {
        // Other types use their enum name as the folder name.
        File directory = context.getExternalFilesDir(type == DownloadDirectoryType.Download ? Environment.DIRECTORY_DOWNLOADS : type.name());
        directory.mkdirs();
        return new File(directory, fileName);
    }

    /**
     * A file path for the content a picker returned: the path itself for a file URI, otherwise a
     * copy in the app's cache folder. Null if the content can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Used when the provider gives no display name. The time keeps repeated picks apart.
        String name = "picked_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // getName keeps only the last part of the path, so the copy stays directly in the
                // cache folder.
                name = new File(cursor.getString(0)).getName();
            }
        }
        // A cached file of the same name is overwritten.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
