/*
 * start() loads the data file into the stub and shows the launcher activity, then logs in only
 * when a user is given. awaitNext() and show() both let simulated time pass on the main looper and
 * give the network real time to answer. render() draws a view tree into a PNG and prints its
 * visible texts through printTexts(). Files are numbered in the order the screens appear, and
 * which name the last screen gets depends on whether a dialog came first.
 */
package dk.velberel.bnet.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;

/**
 * The host's part of the start command (tools/start.sh), not a test: Robolectric stands in for the phone. It
 * starts the backend stand-in with stubs/backend/start-data.json, runs the app's launcher activity, renders
 * the screen to target/start/1-launcher.png and prints the texts it shows. Given -Dstart.user and
 * -Dstart.password, it types them into the login screen, taps log in and renders the screen that follows.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.fresh().load(Paths.get("stubs/backend/start-data.json"));
        Application app = RuntimeEnvironment.getApplication();
        // The same intent a phone's launcher would use to open the app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show("1-launcher", launch);

        // An empty user ends the run after the launcher screen.
        String user = System.getProperty("start.user", "");
        if (user.isEmpty()) {
            return;
        }
        // The first two shown fields in depth-first order are taken as user and password.
        EditText[] fields = editTexts(screen.getWindow().getDecorView());
        fields[0].setText(user);
        fields[1].setText(System.getProperty("start.password", ""));
        // The button's id is looked up by name at run time; getIdentifier returns 0 when no such
        // id exists.
        screen.findViewById(id(screen, "textview_login_login_button")).performClick();
        // Null means a dialog came up or no activity was started within the wait.
        Intent next = awaitNext(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (next == null && dialog != null && dialog.isShowing()) {
            // the login screen asks something first: render its dialog, and the person answers no
            render("2-after-login", dialog.getWindow().getDecorView(), "a dialog on " + type(screen));
            System.out.println("== answered: no");
            // button2 is the dialog's negative button.
            dialog.findViewById(android.R.id.button2).performClick();
            next = awaitNext(app);
        }
        if (next == null) {
            // No new activity came: the login screen is rendered as it stands now.
            render("3-next", screen.getWindow().getDecorView(), type(screen));
            return;
        }
        // A dialog found above, showing or not, takes name 2, so the next screen becomes 3.
        show(dialog != null ? "3-next" : "2-after-login", next);
    }

    /** The next activity the app starts, while time passes for the person waiting (at most 30 s). */
    private static Intent awaitNext(Application app) {
        // 300 rounds, each moving looper time on by 100 ms, give the 30 s; the real sleep adds up
        // to only about 6 s.
        for (int i = 0; i < 300; i++) {
            // the network answers, and delayed tasks on the main looper run
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component is a request to the system rather than one of the app's
            // screens, so it is logged and waiting goes on.
            if (next != null && next.getComponent() == null) {
                System.out.println("== the system was asked: " + next.getAction());
            } else if (next != null) {
                return next;
            }
            // A showing dialog ends the wait with null, so start() can render and answer it.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                return null;
            }
        }
        return null;
    }

    private static Activity show(String name, Intent intent) throws Exception {
        // The class named by the intent's component is loaded and must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 20 rounds give the screen 2 s of looper time and about 0.4 s of real time for its
        // requests.
        for (int i = 0; i < 20; i++) {
            // the screen's own requests answer
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        render(name, activity.getWindow().getDecorView(), type(activity));
        return activity;
    }

    private static String type(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    private static void render(String name, View root, String what) throws Exception {
        // The bitmap takes the view's laid-out size; for an activity, the class's qualifiers of
        // 360x640 dp at xhdpi (2x) make that 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + what + ", rendered to " + png);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text is printed if there is any, otherwise the hint in brackets; fields are
            // TextViews too, so typed values show up here.
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static EditText[] editTexts(View root) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        collect(root, found);
        return found.toArray(new EditText[0]);
    }

    private static void collect(View view, java.util.List<EditText> found) {
        // isShown() also requires every ancestor to be visible, so fields inside hidden groups are
        // not counted.
        if (view instanceof EditText && view.isShown()) {
            found.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
