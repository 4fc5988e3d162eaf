/*
 * Tests DynamicIndexCardFragment against a stubbed backend: showing a child's card, saving edited
 * answers, paging to the other child's card, opening straight on a given child through the feed's
 * sticky, and how a yes-or-custom row is saved once switched to yes. twoChildren() registers the
 * cards and signs in a profile with both children; each test then opens the fragment through
 * BNetActivity and waits for its scroll view to become visible before reading the edit texts and
 * switches, which are keyed by phrase text. Sent bodies are read back from the stub's last
 * recorded POST.
 */
package dk.velberel.bnet.fragments.indexcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Locale;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.feed.model.stickies.StickyIncompleteIndexCard;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

/** The index card, opened from the drawer: the child's card is shown, an edit is saved back, and a swipe shows the next child's card; opened for a given child (the feed's sticky), it opens on that child's page. */
@RunWith(AppTestRunner.class)
public class DynamicIndexCardFragmentTest {

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    /** Ida (11) and Bo (12), both with the index card; Bo's card answers "Ingen" where Ida's answers "Nødder". */
    private static BackendStub twoChildren() throws Exception {
        String card = "{\"Categories\":[{\"TranslatedCategoryString\":\"Sundhed\",\"IndexCardRows\":["
                + "{\"IndexCardPhrase\":\"Allergier\",\"TypeIdentifier\":\"allergy\",\"PhraseType\":\"FreeText\",\"SelectedAnswer\":\"Nødder\"},"
                + "{\"IndexCardPhrase\":\"Må fotograferes\",\"TypeIdentifier\":\"photo\",\"PhraseType\":\"TrueOrFalse\",\"SelectedAnswer\":\"true\"}]}]}";
        // Card URLs end in the device language, so the stub keys use Locale.getDefault() to match
        // whatever language the test JVM runs in; only child 11 gets a POST stub.
        BackendStub backend = Backend.fresh().on("GET", "/users/11/dynamicindexcard/" + Locale.getDefault().getLanguage(), 200, card)
                .on("POST", "/users/11/dynamicindexcard", 200, card)
                .on("GET", "/users/12/dynamicindexcard/" + Locale.getDefault().getLanguage(), 200, card.replace("Nødder", "Ingen"));
        // Shared tail of each child's JSON; it also closes the child object, so it is appended
        // right after Name.
        String child = "\"State\":\"CheckedIn\",\"Institution\":{},\"AppConfigurationSettings\":{\"customer_has_indexcard\":\"true\"}}";
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\"," + child + ",{\"Id\":12,\"Name\":\"Bo\"," + child + "]}", Profile.class));
        return backend;
    }

    @Test
    public void theCardIsShownAndAnEditedAnswerIsSaved() throws Exception {
        BackendStub backend = twoChildren();
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);

        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_indexcard));
        shadowOf(Looper.getMainLooper()).idle();
        DynamicIndexCardFragment fragment = (DynamicIndexCardFragment) host.getCurrentFragment();
        // The scroll view becomes visible once the card has loaded, which marks the fields as
        // filled.
        Backend.await(() -> fragment.scrollview.getVisibility() == View.VISIBLE);
        // The category header is read from the holder's second child view.
        TextView category = fragment.scrollViewHolder.getChildAt(1).findViewById(R.id.category_textView);
        assertEquals("Sundhed", category.getText().toString());
        // FreeText rows land in mDynamicEditTexts and TrueOrFalse rows in mDynamicSwitchs, both
        // keyed by IndexCardPhrase.
        assertEquals("Nødder", fragment.mDynamicEditTexts.get("Allergier").getText().toString());
        assertTrue(fragment.mDynamicSwitchs.get("Må fotograferes").isChecked());

        fragment.mDynamicEditTexts.get("Allergier").setText("Nødder, æg");
        fragment.mDynamicSwitchs.get("Må fotograferes").setChecked(false);
        ((MenuTopbar) fragment.getView().findViewById(R.id.fragment_indexcard_top)).getAccept().performClick();
        Backend.await(() -> backend.last("POST", "/users/11/dynamicindexcard") != null);

        JSONObject sent = new JSONObject(backend.last("POST", "/users/11/dynamicindexcard").bodyText())
                .getJSONArray("Categories").getJSONObject(0);
        // The edited free text is sent as typed, and the switch turned off is sent as the string
        // "false".
        assertEquals("Nødder, æg", sent.getJSONArray("IndexCardRows").getJSONObject(0).getString("SelectedAnswer"));
        assertEquals("false", sent.getJSONArray("IndexCardRows").getJSONObject(1).getString("SelectedAnswer"));

        // Page 1 is Bo's card; the same maps are refilled from it, so the allergy field turns to
        // "Ingen".
        fragment.pager.setCurrentItem(1);
        Backend.await(() -> fragment.mDynamicEditTexts.get("Allergier").getText().toString().equals("Ingen"));
    }

    @Test
    public void theCardOpenedForTheSecondChildOpensOnThatChildsPage() throws Exception {
        BackendStub backend = twoChildren();
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);
        // A sticky for child 12 builds the fragment aimed at that child.
        StickyIncompleteIndexCard sticky = new StickyIncompleteIndexCard();
        sticky.ChildId = 12;

        host.switchFragment(sticky.getFragment(host));
        shadowOf(Looper.getMainLooper()).idle();
        DynamicIndexCardFragment fragment = (DynamicIndexCardFragment) host.getCurrentFragment();
        Backend.await(() -> fragment.scrollview.getVisibility() == View.VISIBLE);

        assertEquals("Ingen", fragment.mDynamicEditTexts.get("Allergier").getText().toString());
        // The pager starts on Bo's page 1, and no request for Ida's card is made at all.
        assertEquals(1, fragment.pager.getCurrentItem());
        assertNull(backend.last("GET", "/users/11/dynamicindexcard"));
    }

    @Test
    public void aYesOtherAnswerSwitchedToYesIsSavedAsYes() throws Exception {
        // Two TrueOrCustom rows whose only option is "Ja": the first holds a custom answer, the
        // second none.
        BackendStub backend = Backend.fresh().on("GET", "/users/11/dynamicindexcard/" + Locale.getDefault().getLanguage(), 200,
                "{\"Categories\":[{\"TranslatedCategoryString\":\"Leg\",\"IndexCardRows\":["
                        + "{\"IndexCardPhrase\":\"Må bade\",\"IndexCardSubPhrase\":\"Andet\",\"TypeIdentifier\":\"bath\",\"PhraseType\":\"TrueOrCustom\",\"AnswerOptions\":[\"Ja\"],\"SelectedAnswer\":\"Kun lavt vand\"},"
                        + "{\"IndexCardPhrase\":\"Må klatre\",\"IndexCardSubPhrase\":\"Andet\",\"TypeIdentifier\":\"climb\",\"PhraseType\":\"TrueOrCustom\",\"AnswerOptions\":[\"Ja\"],\"SelectedAnswer\":null}]}]}")
                .on("POST", "/users/11/dynamicindexcard", 200, "{\"Categories\":[]}");
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\",\"State\":\"CheckedIn\",\"Institution\":{},"
                + "\"AppConfigurationSettings\":{\"customer_has_indexcard\":\"true\"}}]}", Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);
        host.onNavigationItemSelected(host.navigationView.getMenu().findItem(R.id.nav_indexcard));
        shadowOf(Looper.getMainLooper()).idle();
        DynamicIndexCardFragment fragment = (DynamicIndexCardFragment) host.getCurrentFragment();
        Backend.await(() -> fragment.scrollview.getVisibility() == View.VISIBLE);
        // A custom answer fills the row's edit text.
        assertEquals("Kun lavt vand", fragment.mDynamicEditTexts.get("Må bade").getText().toString());

        // findViewById returns the first matching view in the holder, so one row's yes button is
        // clicked; the saved answer of row 0 is what the test checks.
        fragment.scrollViewHolder.findViewById(R.id.advanced_radiobutton_yes).performClick();
        ((MenuTopbar) fragment.getView().findViewById(R.id.fragment_indexcard_top)).getAccept().performClick();
        Backend.await(() -> backend.last("POST", "/users/11/dynamicindexcard") != null);

        JSONObject sent = new JSONObject(backend.last("POST", "/users/11/dynamicindexcard").bodyText())
                .getJSONArray("Categories").getJSONObject(0).getJSONArray("IndexCardRows").getJSONObject(0);
        // The custom text is replaced by the option "Ja" when saved.
        assertEquals("Ja", sent.getString("SelectedAnswer"));
    }
}
