/*
 * Opens the rules, guide and contact drawer items one after another in a single BNetActivity and
 * checks each TextFragment. Each table row gives the menu item, the expected header string, the
 * expected text type and the text expected on screen. The backend answers gettext with a different
 * HTML body per type, so a fragment showing another type's text would never satisfy the wait.
 */
package dk.velberel.bnet.fragments.nemplads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.nemplads.TextTypes;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;

/** The NemPlads rules, guide and contact texts, each opened from its drawer item. */
@RunWith(AppTestRunner.class)
public class TextFragmentTest {
    /**
     * The name of the text type is appended to this query, as the three routes show.
     */
    private static final String GET_TEXT = "/NemPladsMVCAPI/api/misc/gettext?texttype=";

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void eachItemShowsItsTitleAndTheTextOfItsOwnType() throws Exception {
        Backend.fresh().on("GET", GET_TEXT + "Rules", 200, "{\"Html\":\"Regler for <b>pladser</b>\"}")
                .on("GET", GET_TEXT + "Help", 200, "{\"Html\":\"Sådan søger du\"}")
                .on("GET", GET_TEXT + "Contact", 200, "{\"Html\":\"Ring 1234\"}");
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"ChildrenNemPlads\":[{\"Id\":7,\"Name\":\"Ida\"}]}", Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);
        // The rules body contains a bold tag, yet the expected text has none: the text view is
        // expected to show the rendered HTML, not its markup.
        Object[][] items = {{R.id.nav_nemplads_rules, R.string.nemplads_rules, TextTypes.Rules, "Regler for pladser"},
                {R.id.nav_nemplads_guide, R.string.drawer_nav_nemplads_group_item_guide, TextTypes.Help, "Sådan søger du"},
                {R.id.nav_nemplads_contact, R.string.drawer_nav_nemplads_group_item_contact_us, TextTypes.Contact, "Ring 1234"}};
        for (Object[] item : items) {
            host.onNavigationItemSelected(host.navigationView.getMenu().findItem((int) item[0]));
            shadowOf(Looper.getMainLooper()).idle();
            TextFragment fragment = (TextFragment) host.getCurrentFragment();
            // Waits for this item's own text, so the text left over from the previous item cannot
            // end the wait.
            Backend.await(() -> item[3].equals(fragment.text.getText().toString()));

            assertEquals(item[2], fragment.getTextType());
            assertEquals(host.getString((int) item[1]), fragment.header.getText().toString());
        }
    }
}
