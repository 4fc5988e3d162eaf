/*
 * Starts attachment downloads through DownloadTask and, for the launch variant, opens the saved
 * file in another app. downloadFileAndLaunch builds a cancelable progress dialog, runs the task,
 * and on completion resolves the file by the attachment's name and sends a view intent through a
 * chooser. downloadFile forwards the task's callbacks to the caller's listener. Both methods share
 * the mProgressDialog field, which only setupProgressDialog assigns. The two list helpers derive
 * display names from attachments, and the second of them filters out media names.
 */
package dk.velberel.bnet.utils;


import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.imagemanipulation.PathUtils;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAttachmentDownloadManager {

    public Context mContext;
    /**
     * Stays null until downloadFileAndLaunch runs, so an earlier downloadFile call passes null and
     * DownloadTask shows no dialog.
     */
    public ProgressDialog mProgressDialog;

    public interface OnAttachmentDownloaded {
        void onAttachmentDownloaded(String filePath);
        void onAttachmentDownloadedError(DownloadTaskException e);
    }

    public FileAttachmentDownloadManager(Context context) {
        mContext = context;
    }

    /**
     * The path is rebuilt from attachment.FileName with the same directory helper DownloadTask
     * uses for non-media files, rather than taken from the task's result.
     */
    private void setupFileIntents(BaseAttachment attachment) {
        File file = PathUtils.getDirectoryProcessedFile(attachment.FileName,
                mContext,
                DownloadDirectoryType.Download);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws; the read-grant flag below lets the chosen viewer open this content URI.
        Uri downloadedFilePath = FileProvider.getUriForFile(mContext.getApplicationContext(), "dk.velberel.bnet.holbaek.provider", file);
        String mimeType = GeneralUtils.getMimeType(file.getPath(), file.getName());

        intent.setDataAndType(downloadedFilePath, mimeType);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            Intent chooser = Intent.createChooser(intent, "Open File");
            mContext.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(mContext, "No application available to view PDF", Toast.LENGTH_LONG).show();
        }
    }

    private void setupProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.file_attachment_manager_downloading));
        // Starts indeterminate; DownloadTask switches it to a 0 to 100 bar once the server reports
        // a content length.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Download attachment to local storage and let implementer handle downloaded file
     *
     * @param downloadPath  url to attachment
     * @param listener      OnAttachmentDownloaded implementer
     */
    public void downloadFile(String downloadPath, final BaseAttachment attachment, final OnAttachmentDownloaded listener) {
        // The listener gets the task's saved path, or null when the download failed without an
        // HTTP status; non-200 responses go to onAttachmentDownloadedError instead.
        final DownloadTask downloadTask = new DownloadTask(mContext, mProgressDialog, new DownloadTask.onDownloadDoneListener() {
            @Override
            public void onDownloadDone(String result) {
                listener.onAttachmentDownloaded(result);
            }

            @Override
            public void onError(DownloadTaskException e) {
                listener.onAttachmentDownloadedError(e);
            }
        });
        // The URL and file name must stay in this order, because DownloadTask reads them as
        // values[0] and values[1].
        downloadTask.execute(downloadPath, attachment.FileName);
    }

    public void downloadFileAndLaunch(final BaseAttachment attachment, String downloadPath) {
        setupProgressDialog();
        final DownloadTask downloadTask = new DownloadTask(mContext, mProgressDialog, new DownloadTask.onDownloadDoneListener() {
            @Override
            public void onDownloadDone(String result) {
                new StringBuilder("download done: ").append(result).toString();
                setupFileIntents(attachment);
            }

            @Override
            public void onError(DownloadTaskException e) {
                new StringBuilder("DOWNLOAD FAILED IN PostMessageDetailsFragment: ").append(e.getStatusCode()).toString();
            }
        });
        downloadTask.execute(downloadPath, attachment.FileName);

        // Cancelling the dialog calls cancel(true); the task's read loop then sees isCancelled,
        // deletes the partial file, and sends no callback.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });
    }

    // Handle both Title and filenames
    public List<String> getFileNames(BaseAttachment[] attachments)
    {
        List<String> bucket = new ArrayList<>();

        for (BaseAttachment item : attachments) {

            // A title is used only when it is non-empty; for example, a title "" with the file
            // name "a.pdf" gives "a.pdf". The list has one entry per attachment, in array order.
            if (item.Title != null && !item.Title.isEmpty()) {
                bucket.add(item.Title);
            } else {
                bucket.add(item.FileName);
            }
        }

        return bucket;
    }

    // Get file names from BaseAttachment in attachments that are not media files
    public List<String> getNoneMediaFilenames(BaseAttachment[] attachments)
    {
        // These names come from getFileNames, so isFileMedia checks the title when one is set, not
        // the file name.
        List<String> fileNames = getFileNames(attachments);

        List<String> unsupportedFiles = new ArrayList<>();

        MediaUtil mediaUtil = new MediaUtil();

        for (String name : fileNames) {

            if (mediaUtil.isFileMedia(name) == false) {
                unsupportedFiles.add(name);
            }
        }

        return unsupportedFiles;
    }
}
