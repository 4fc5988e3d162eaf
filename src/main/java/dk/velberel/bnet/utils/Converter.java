package dk.velberel.bnet.utils;

import android.content.Context;

public class Converter {

    /**
     * Converts density-independent pixels to pixels for the screen of the context.
     */
    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel, e.g. 3 dp at density 1.5 is 4.5, which gives 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
