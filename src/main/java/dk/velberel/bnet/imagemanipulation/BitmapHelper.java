package dk.velberel.bnet.imagemanipulation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapHelper {

    /**
     * The bitmap scaled, keeping its proportions, to just cover width by height, then cropped to
     * that size around its centre.
     */
    public static Bitmap getScaledAndCroppedBitmap(Bitmap bitmap, int width, int height) {
        // The larger factor makes both sides cover. 400x300 into 200x200 scales by 0.667 to
        // 267x200, then 33 px are cut from the left.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // max keeps rounding from leaving a side one pixel short, which would make createBitmap
        // throw.
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }

    /**
     * The image (PNG, JPEG, ...) whose bytes the string holds in Base64; null when they are no image.
     */
    public static Bitmap getBitmapFromBase64String(String base64String) {
        // Malformed Base64 makes decode throw IllegalArgumentException. Only valid Base64 that
        // isn't an image gives null.
        byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
