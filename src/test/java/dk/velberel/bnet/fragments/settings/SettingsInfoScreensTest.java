/*
 * Opens the language, about and FAQ screens of SettingsActivity the way a header tap does and
 * checks what each one shows. setUp answers the contact-info call for user 3 and sets a profile
 * with that id, and tearDown clears it. open builds the start-fragment intent on one
 * SettingsActivity and starts a second one with it, and the tests read that activity's current
 * fragment. The language test also writes the shared preference between two opens, to check both
 * the stored default and a change made through the picker.
 */
package dk.velberel.bnet.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Locale;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import dk.velberel.bnet.utils.CustomExpandableListAdapter;

/** The language, about and FAQ settings screens, opened as a header tap opens them. */
@RunWith(AppTestRunner.class)
public class SettingsInfoScreensTest {

    @Before
    public void setUp() throws Exception {
        // User 3 matches the profile id set below.
        Backend.fresh().on("GET", "/users/3/contactinfo", 200, "{\"Phone\":\"12345678\",\"Mail\":\"mette@example.dk\"}");
        Profile profile = new Profile();
        profile.id = 3;
        Profile.setSelf(profile);
    }

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    /**
     * The first activity only builds the intent for the given fragment class; the second, started
     * with that intent, shows the fragment.
     */
    private SettingsActivity open(Class<?> fragment) {
        Intent tap = Robolectric.setupActivity(SettingsActivity.class).onBuildStartFragmentIntent(fragment.getName(), null, 0, 0);
        return Robolectric.buildActivity(SettingsActivity.class, tap).setup().get();
    }

    @Test
    public void languageIsTakenFromTheDeviceThenChangedByThePicker() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getInstance());
        open(GeneralPreferenceFragment.class);
        // With no stored value, the device language is written to the preference, here English.
        assertEquals("en", preferences.getString("pref_locale", null));
        assertEquals(Locale.ENGLISH, ApplicationContext.getInstance().getLocale());

        // commit writes synchronously, so the second open below reads en-US.
        preferences.edit().putString("pref_locale", "en-US").commit();
        ListPreference language = (ListPreference) ((GeneralPreferenceFragment) open(GeneralPreferenceFragment.class).currentFragment).findPreference("pref_locale");
        // The change listener accepts the new value; after that, the summary shows the value's
        // display name and the app locale follows it.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "da-DK"));
        assertEquals("Dansk", language.getSummary().toString());
        assertEquals(Locale.forLanguageTag("da-DK"), ApplicationContext.getInstance().getLocale());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        AboutPreferenceFragment about = (AboutPreferenceFragment) open(AboutPreferenceFragment.class).currentFragment;

        assertEquals("About BNet", about.headerTextView.getText().toString());
        assertTrue(about.aboutTextView.getText().toString().startsWith("BNet is an app for parents"));
        assertTrue(about.versionTextView.getText().toString().startsWith("Version: "));
    }

    @Test
    public void faqListsTheSubjectsSortedWithTheirAnswersAndFilters() {
        FaqPreferenceFragment faq = (FaqPreferenceFragment) open(FaqPreferenceFragment.class).currentFragment;
        CustomExpandableListAdapter adapter = faq.expandableListAdapter;

        // Two subjects, sorted so that the language question comes first.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("How do I change my language?", adapter.getGroup(0));
        assertEquals("Open Settings in BNet, choose Language and pick a language.", ((Spanned) adapter.getChild(0, 0)).toString().trim());
        // Filtering by "ill" leaves only the subject about reporting a child ill.
        faq.onQueryTextChange("ill");
        assertEquals(1, adapter.getGroupCount());
        assertEquals("How do I report my child ill?", adapter.getGroup(0));
    }
}
