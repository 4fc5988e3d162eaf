package dk.velberel.bnet.imagemanipulation;

import android.graphics.Bitmap;

public class BitmapHelper {

    /**
     * The bitmap scaled, keeping its proportions, to just cover width by height, then cropped to
     * that size around its centre.
     */
    public static Bitmap getScaledAndCroppedBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }
}
