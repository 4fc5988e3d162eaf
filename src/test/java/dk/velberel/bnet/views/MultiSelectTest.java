/*
 * Checks the multi-select field used for playdate invitees: which of its option names are checked
 * in its dialog and confirmed. The choose helper opens the dialog from the field's button, taps
 * list rows and presses OK. Each test then reads the selected indices and the shown text.
 */
package dk.velberel.bnet.views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import dk.velberel.bnet.testing.AppTestRunner;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The playdate screen's invitee field: its checked playmates are the ones invited. */
@RunWith(AppTestRunner.class)
public class MultiSelectTest {
    private MultiSelect invitees;

    @Before
    public void setUp() {
        invitees = new MultiSelect(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // Three options, so positions 0 to 2 are valid for choose.
        invitees.init(new String[] {"Anna", "Bo", "Carl"}, "Inviter");
    }

    @Test
    public void reportsTheCheckedItems() {
        choose(0, 2);
        assertEquals(Arrays.asList(0, 2), invitees.getSelectedIndicies());
        // The shown text joins the chosen names with ", " in list order.
        assertEquals("Anna, Carl", invitees.selectionTV.getText().toString());
    }

    @Test
    public void newOptionsDropTheEarlierChoices() {
        choose(1);
        // Calling init again with new options is expected to clear the earlier choice of "Bo".
        invitees.init(new String[] {"Dan"}, "Inviter");
        assertEquals(Collections.emptyList(), invitees.getSelectedIndicies());
    }

    @Test
    public void aCheckDismissedWithBackIsNotChosen() {
        invitees.button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Taps row 1 ("Bo"), passing no view and an id equal to the position.
        dialog.getListView().performItemClick(null, 1, 1);
        // Closes with back instead of OK, so the tapped row must not count as chosen.
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.emptyList(), invitees.getSelectedIndicies());
    }

    private void choose(int... positions) {
        invitees.button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int position : positions) {
            // Each tap toggles that row's check; a position passed twice would uncheck it again.
            dialog.getListView().performItemClick(null, position, position);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
