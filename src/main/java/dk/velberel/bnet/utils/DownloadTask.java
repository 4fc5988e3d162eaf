package dk.velberel.bnet.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.imagemanipulation.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynctask Thread for downloading file in the background and having a progress dialog to
 * indicate the progress.
 * A onDownloadDoneListener is required to be set.
 */
public class DownloadTask extends AsyncTask<String, Integer, Object> {

    /**
     * Set by the Context constructor; when the Fragment constructor is used, it is null until
     * onPreExecute resolves a context from the fragment and stores it here.
     */
    public Context context;
    public Fragment fragment;
    public final ProgressDialog mProgressDialog;
    public final onDownloadDoneListener mDownloadDoneListener;
    public PowerManager.WakeLock mWakeLock;
    public String fileLocation;


    /**
     * Callbacks run on the main thread from onPostExecute. onError gets non-200 responses only;
     * any other failure calls onDownloadDone(null), and cancellation calls neither method.
     */
    public interface onDownloadDoneListener {
        void onDownloadDone(String result);
        void onError(DownloadTaskException e);
    }

    public DownloadTask (Context context, ProgressDialog mProgressDialog, onDownloadDoneListener mDownloadDoneListener) {
        this.context = context;
        this.mProgressDialog = mProgressDialog;
        this.mDownloadDoneListener = mDownloadDoneListener;
    }

    public DownloadTask(Fragment mFragment, ProgressDialog mProgressDialog, onDownloadDoneListener mDownloadDoneListener) {
        this.fragment = mFragment;
        this.mProgressDialog = mProgressDialog;
        this.mDownloadDoneListener = mDownloadDoneListener;
    }

    /**
     * Rejects empty, "." and "..", and any name with a forward or back slash, so the name cannot
     * leave the target directory. For example, "a/b.pdf" and ".." both fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Deletes the partial file on disk, and any MediaStore row inserted for it, so a cancelled
     * download leaves no half-written entry behind.
     */
    private void cleanFile(String filePath, ContentResolver resolver, Uri contentUri) {
        if (filePath != null) {
            GeneralUtils.deleteFileByUrl(filePath);
        }
        if (resolver != null && contentUri != null) {
            resolver.delete(contentUri, null, null);
        }
    }

    /**
     * values[0] is the URL and values[1] is the file name. Returns a String path on success, null
     * when cancelled, a DownloadTaskException for a non-200 status, or the exception itself for any
     * other failure, which onPostExecute reports as onDownloadDone(null).
     */
    @Override
    public Object doInBackground(String... values) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String filePath = null;
        Uri contentUri = null;
        ContentResolver resolver = null;
        try {
            URL url = new URL(values[0]);
            connection = (HttpURLConnection) url.openConnection();

            // The session token is read fresh for each download. Without it the server would
            // answer with a non-200 status, and the task returns a DownloadTaskException.
            connection.setRequestProperty("User-Agent", "NemDialogApp/0.4 (Foobar)");
            String token = VolleySingleton.getInstance().getToken();
            connection.setRequestProperty("X-SessionToken", token);
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return new DownloadTaskException(connection.getResponseCode());

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            final String fileName = values[1];
            File fullyProcessedFile;

            // On Android 10 and later, images and videos go through MediaStore instead of a direct
            // file path. Only this branch skips the plain-name check, and it leaves fileLocation
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    (PathUtils.isFileAnImage(fileName) || PathUtils.isFileAVideo(fileName))) {
                resolver = context.getContentResolver();

                final ContentValues values1 =
                        GeneralUtils.getContentValuesForMediaFile(resolver, fileName);
                if (PathUtils.isFileAnImage(fileName)) {
                    contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values1);
                } else if (PathUtils.isFileAVideo(fileName)) {
                    contentUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values1);
                }

                // A null insert result makes this throw a NullPointerException. The generic catch
                // then returns it as the result.
                filePath = contentUri.getPath();
                output = resolver.openOutputStream(contentUri);
            } else {
                // Checked before any directory lookup, so a name with path separators never
                // becomes part of a File path.
                if (!isPlainFileName(fileName)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                if (PathUtils.isFileAnImage(fileName) || PathUtils.isFileAVideo(fileName)) {
                    fullyProcessedFile = PathUtils.getDirectoryProcessedMedia(fileName);
                } else {
                    fullyProcessedFile = PathUtils.getDirectoryProcessedFile(fileName, context, DownloadDirectoryType.Download);
                }

                fullyProcessedFile.getAbsolutePath();
                filePath = fullyProcessedFile.getAbsolutePath();
                fileLocation = fullyProcessedFile.getAbsolutePath();
                output = new FileOutputStream(fullyProcessedFile);
            }

            byte data[] = new byte[4096];
            long total = 0;
            int count;

            // Reads in 4096-byte chunks until end of stream, checking for cancellation between
            // chunks.
            while ((count = input.read(data)) != -1) {
                // allow canceling with back button
                if (isCancelled()) {
                    cleanFile(filePath, resolver, contentUri);
                    input.close();
                    return null;
                }
                total += count;
                // The content length is -1 when the server does not report it, so progress is only
                // published when the length is known. Example: 2048 of 8192 bytes gives
                // (int)(2048*100/8192) = 25.
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        }
        catch (DownloadTaskException e) {
            return e;
        }
        catch (Exception e) {
            e.printStackTrace();
            return e;
        }
        finally {
            try {
                // Cleans up here as well, so a cancel that lands after the loop still removes the
                // partial file. filePath is reset to null so a cancelled task never reports a
                // path.
                if (isCancelled()) {
                    cleanFile(filePath, resolver, contentUri);
                    filePath = null;
                }
                if (output != null) {
                    output.flush();
                    output.close();
                }

                if (input != null) {
                    input.close();
                }
            }
            catch (IOException ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return filePath;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        //Check permissions
        Context finalContext =  this.context == null ? fragment.getContext() : this.context;

        // Without write permission the task asks for it and cancels itself, so doInBackground
        // returns null straight away and onPostExecute does not run. No wake lock is taken in that
        // case.
        if(!ViewUtils.hasPermission(finalContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            if (this.context != null) {
                ViewUtils.requirePermission(this.context);
            } else {
                ViewUtils.requirePermission(this.fragment);
            }
            cancel(true);
            return;
        }

        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download

        if (context == null) context = fragment.getContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                DownloadTask.class.getName());
        // The timeout releases the lock after 10*60*1000 = 600000 ms even if onPostExecute never
        // runs, for example after a cancel.
        mWakeLock.acquire(10*60*1000L /*10 minutes*/);
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        if (mProgressDialog != null) {
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Only reached when onPreExecute acquired the lock, because the permission failure cancels
        // the task before mWakeLock is set.
        mWakeLock.release();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (result instanceof DownloadTaskException) {
            mDownloadDoneListener.onError((DownloadTaskException) result);
        } else if (result != null && result instanceof String) {
            try {
                MediaScannerConnection.scanFile(context, new String[] {(String) result}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reports fileLocation, not result. It is null for the MediaStore branch even on
            // success.
            mDownloadDoneListener.onDownloadDone(fileLocation);
        } else if (result instanceof Exception) {
            // A null path is how callers learn that a download failed without an HTTP status.
            mDownloadDoneListener.onDownloadDone(null);
        }
    }
}
