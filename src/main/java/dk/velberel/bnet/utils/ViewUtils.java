package dk.velberel.bnet.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.CustomNetworkImageView;
import dk.velberel.bnet.models.profile.Profile;

public class ViewUtils {

    /**
     * Every request here uses this code, so a result handler must look at the permissions it gets
     * back to tell them apart.
     */
    public static final int PERMISSION_REQUEST_CODE = 101;

    public interface SaveResponse {
        void save();
    }

    public interface QuestionResponse {
        void positive();

        void negative();
    }

    public interface StringDialogResponds {
        void onItemSelected(int position);
    }

    public interface FileDownloadDialogResponds {
        void onDownloadClick();
    }

    /**
     * Ends the session and opens the login screen, the app's launcher, as a new task.
     */
    public static void logUserOut(Context context) {
        logUserOut(context, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Ends the session (the token, the one kept for resuming it, the profile) and starts the given intent (a
     * login screen) as a new task.
     */
    public static void logUserOut(Context context, Intent loginIntent) {
        // The in-memory token, the stored token and the profile are cleared before the login
        // screen starts, so it finds no session to resume.
        VolleySingleton.getInstance().setToken(null);
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("lastKnownToken").apply();
        Profile.setSelf(null);
        // CLEAR_TASK needs NEW_TASK. Together they remove every activity of the task, so Back
        // can't lead to a logged-in screen. NEW_TASK also lets a non-Activity context start it.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(loginIntent);
    }

    /**
     * The device's maker and model, for example "Samsung SM-G991B".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already begins with the maker's name, in any case, is used alone. For
        // example, maker "abc" with model "ABC 1" gives "ABC 1", not "Abc ABC 1".
        String name = model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
        // Only the first letter is upper-cased. An empty name is returned unchanged.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void askForPermission(Activity activity, String permission) {
        if (!hasPermission(activity, permission)) {
            // No request is made when the permission is already granted, so no result callback
            // arrives in that case.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Asks the activity's user for the storage write permission that downloads need.
     */
    public static void requirePermission(Context context) {
        // The context must be an Activity, or the cast throws. Unlike askForPermission, this asks
        // even when the permission is already granted.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    public static void requirePermission(Fragment fragment) {
        // The result goes to the fragment's own onRequestPermissionsResult.
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Fills the holder with one dot per page, the dot of the page at position highlighted. The
     * holder is hidden when show is false.
     */
    public static void changeDot(int count, LinearLayout dotHolder, int position, boolean show) {
        // Old dots are removed first, so calling this on every page change doesn't stack them.
        dotHolder.removeAllViews();
        dotHolder.setVisibility(show ? View.VISIBLE : View.GONE);
        Context context = dotHolder.getContext();
        int size = dpToPx(8, context);
        int margin = dpToPx(4, context);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.pager_dot);
            // A position outside 0 to count - 1 leaves every dot dimmed. A count of 0 leaves the
            // holder empty.
            dot.setAlpha(i == position ? 1f : 0.4f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dotHolder.addView(dot, params);
        }
    }

    /**
     * The drawable shown behind the child pagers.
     */
    public static int getBackgroundPicture() {
        return R.drawable.pager_background;
    }

    public static int dpToPx(int dp, Context context) {
        return Converter.dpToPx(context, dp);
    }

    /**
     * Whole weeks from the first date to the second, counted by calendar days.
     */
    public static int getWeeksBetween(Date from, Date to) {
        // Rounding to whole days absorbs 23- and 25-hour days. For example, 13 days and 23 hours
        // count as 14 days, which is 2 weeks.
        long days = Math.round((to.getTime() - from.getTime()) / 86400000.0);
        // floorDiv rounds down for negative spans too, so a "to" one day before "from" gives -1,
        // not 0.
        return (int) Math.floorDiv(days, 7);
    }

    /**
     * This moment one day ago.
     */
    public static Calendar getYesterday() {
        Calendar yesterday = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls back into the previous month or year when needed, and the
        // time of day is kept.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return yesterday;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * True when the view's text is empty or only blanks.
     */
    public static boolean isTextViewNullOrEmpty(TextView textView) {
        return textView.getText() == null || textView.getText().toString().trim().isEmpty();
    }

    /**
     * Turns HTML line breaks (<br>, <br/>, <br />) into new lines.
     */
    public static String replaceBrTags(String text) {
        // The match ignores case, so <BR>, <br/> and <br   /> all become a new line. Null stays
        // null.
        return text == null ? null : text.replaceAll("(?i)<br\\s*/?>", "\n");
    }

    public static void setKeyboardVisible(boolean visible, Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes the activity's resources use the app's locale.
     */
    public static void setActivityLanguage(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.setLocale(LocaleUtils.getAppLocale());
        // Only this activity's resources change. Strings and layouts loaded before the call keep
        // the old locale.
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showQuestionDialog(Context context, String question, final QuestionResponse response) {
        // The dialog can't be cancelled, so it closes only through Yes or No, and one of the two
        // callbacks always runs.
        new AlertDialog.Builder(context)
                .setMessage(question)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> response.positive())
                .setNegativeButton(android.R.string.no, (dialog, which) -> response.negative())
                .show();
    }

    /**
     * Offers to open the location settings, unless the user chose never to be asked again, which
     * is remembered under the preference key prefValuePermanent.
     */
    public static void showSettingsDialog(final Activity activity, String title, String content, final String prefValuePermanent) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Once "don't ask again" is chosen, the dialog never shows under this key again. Each
        // caller's key is remembered separately.
        if (prefs.getBoolean(prefValuePermanent, false)) {
            return;
        }
        // Cancel only closes the dialog, so the question comes back the next time.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.view_utils_open_settings, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNeutralButton(R.string.view_utils_dont_ask_again, (dialog, which) ->
                        prefs.edit().putBoolean(prefValuePermanent, true).apply())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void createAndShowStringDialog(Context context, String title, List<String> items, final StringDialogResponds responds) {
        // The position given is the index in items.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, which) -> responds.onItemSelected(which))
                .show();
    }

    /**
     * Like createAndShowStringDialog, but returns the dialog's adapter so the list can be filled
     * while the dialog is open.
     */
    public static StringAdapterWithHeader createAndShowMailStringDialog(Context context, String title, List<String> items, final StringDialogResponds responds) {
        StringAdapterWithHeader adapter = new StringAdapterWithHeader(context, items);
        // The dialog keeps this adapter, so entries added to it later show up in the open list.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, (dialog, which) -> responds.onItemSelected(which))
                .show();
        return adapter;
    }

    public static void createAndShowFileDownloadDialog(Context context, String fileName, String fileSize, final FileDownloadDialogResponds responds) {
        new AlertDialog.Builder(context)
                .setTitle(fileName)
                .setMessage(fileSize)
                .setPositiveButton(R.string.view_utils_download, (dialog, which) -> responds.onDownloadClick())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the first frame of the video (or other media) at the URL in the view. The media is
     * read, with the session token, off the main thread.
     */
    public static void retriveVideoFrameFromVideo(final String videoUrl, final CustomNetworkImageView view) {
        // Reading remote media blocks, so it runs on its own thread.
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoUrl, VolleySingleton.withToken(null));
                final Bitmap frame = retriever.getFrameAtTime();
                if (frame != null) {
                    // The bitmap is handed to the view on the main thread. No frame leaves the
                    // view as it was.
                    view.post(() -> view.setLocalImageBitmap(frame));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Release runs whatever happened, and a failure in it is only logged so it
                    // can't escape the thread.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
