/*
 * Checks the time buttons of the care requirement rows: setUp builds a row from the real layout
 * and starts its "from" button at 07:10 inside an 08:00 to 17:00 window. The tests then set or
 * pick times and read the button's hint, which shows the time it keeps. The pick helper opens the
 * button's TimePickerDialog, sets it and presses OK, so each picked time goes through the same
 * path a user's tap would.
 */
package dk.velberel.bnet.views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.testing.AppTestRunner;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The time buttons of the care requirement rows, held inside the institution's opening hours 08:00-17:00. */
@RunWith(AppTestRunner.class)
public class CustomTimePickerButtonTest {
    private CustomTimePickerButton button;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View row = LayoutInflater.from(activity).inflate(R.layout.care_requirement_item, null);
        button = row.findViewById(R.id.care_requirement_item_from);
        // Only hour and minute are set, so the date stays today; 07:10 lies before the minimum set
        // below.
        Calendar early = Calendar.getInstance(Config.locale);
        early.set(Calendar.HOUR_OF_DAY, 7);
        early.set(Calendar.MINUTE, 10);
        button.init("Fra", early.getTime(), false);
        // The limits are set after init, so the first test relies on them moving the 07:10 already
        // held up to 08:00.
        button.setMinimumTime(8, 0);
        button.setMaximumTime(17, 0);
    }

    @Test
    public void movesAGivenTimeIntoTheWindow() {
        assertEquals("08:00", button.getHint());
        Calendar late = Calendar.getInstance(Config.locale);
        // The minute is left at the current one, yet any minute of hour 18 is past 17:00, so 17:00
        // is expected whatever it is.
        late.set(Calendar.HOUR_OF_DAY, 18);
        button.setDate(late.getTime());
        assertEquals("17:00", button.getHint());
    }

    @Test
    public void refusesAPickedTimeOutsideTheWindow() {
        // 17:01 is one minute past the maximum, so the hint keeps 08:00; 17:00 is then accepted,
        // which shows the maximum itself is allowed.
        pick(17, 1);
        assertEquals("08:00", button.getHint());
        assertEquals("Choose a time between 8:00 and 17:00", ShadowToast.getTextOfLatestToast());
        pick(17, 0);
        assertEquals("17:00", button.getHint());
    }

    private void pick(int hour, int minute) {
        button.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted to the main looper, so the hint and toast are updated
        // before the test reads them.
        shadowOf(getMainLooper()).idle();
    }
}
