// Stand-in for ImagePicker (com.github.dhaval2404.imagepicker), which no registry here serves.
// Opens the system's image picker (ACTION_GET_CONTENT, image/*) from the fragment, so the chosen
// image's Uri comes back to the fragment's onActivityResult with REQUEST_CODE. Cropping,
// compression and size limits are recorded but not applied.
package com.github.dhaval2404.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Fragment fragment) {
            return new Builder(fragment);
        }
    }

    public static final class Builder {
        private final Fragment fragment;
        public boolean cropSquare;
        public int maxSizeKb;
        public int maxWidth;
        public int maxHeight;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder cropSquare() {
            cropSquare = true;
            return this;
        }

        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start() {
            // This offers the gallery only. The library by default first asks whether to use the
            // camera or the gallery.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
