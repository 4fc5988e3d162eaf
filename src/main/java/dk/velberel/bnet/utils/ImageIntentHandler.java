package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Builds the intent that lets the user pick images or take a photo, and keeps track of the file
 * the camera writes to.
 */
public class ImageIntentHandler {

    private final Context context;
    private final File cameraPhotoFile;

    public ImageIntentHandler(Context context, int profileId) {
        this.context = context;
        this.cameraPhotoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + profileId + ".jpg");
    }

    /**
     * A chooser titled title between the image picker (several images when multiple) and the
     * camera.
     */
    public Intent openPhotoRequest(String title, boolean multiple) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);

        cleanPhotoImageFile();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "dk.velberel.bnet.holbaek.provider", cameraPhotoFile));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(pickIntent, title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
        return chooser;
    }

    /**
     * The file URI of the photo the camera took, or null when it took none.
     */
    public Uri getCameraPhotoUri() {
        return cameraPhotoFile.length() > 0 ? Uri.fromFile(cameraPhotoFile) : null;
    }

    /**
     * Deletes the camera's photo file; true if there was one.
     */
    public boolean cleanPhotoImageFile() {
        return cameraPhotoFile.delete();
    }
}
