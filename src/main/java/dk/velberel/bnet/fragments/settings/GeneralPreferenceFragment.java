/*
 * Shows the general settings and keeps the stored pref_locale in step with the locale the app is
 * running in. When the stored value matches the current configuration locale, it listens for a new
 * choice, applies it through ApplicationContext and recreates the activity. Otherwise it stores
 * the configuration locale, or "en" when that locale is not offered, and recreates the activity so
 * the screen is built again against the stored value.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.utils.LocaleUtils;

import java.util.Arrays;
import java.util.List;

/**
 * This fragment shows general preferences only.
 */
@TargetApi(11)
public class GeneralPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        addPreferencesFromResource(R.xml.pref_general);
        setHasOptionsMenu(true);

        final Preference locale = findPreference("pref_locale");
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String lang = sp.getString("pref_locale", null);

        // The configuration's language, extended with its country when one is present, is what the
        // stored value is compared against.
        String confLang = getResources().getConfiguration().locale.getLanguage();

        String confCountry;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            confCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
        }else{
            confCountry = getResources().getConfiguration().locale.getCountry();
        }

        if (confCountry != null && !confCountry.isEmpty()) {
            confLang = LocaleUtils.concatLanguageWithCountry(confLang, confCountry);
        }

        String hmm = "lang: " + lang + " || confLang: " + confLang;

        // The match ignores case. A null stored value always takes the else branch.
        if (lang != null && confLang.toLowerCase().equals(lang.toLowerCase())) {
            locale.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = value.toString();
                    ListPreference listPreference = (ListPreference) preference;
                    int i = listPreference.findIndexOfValue(stringValue);
                    // findIndexOfValue gives -1 for a value not in the list, which clears the
                    // summary.
                    preference.setSummary(i >= 0 ? listPreference.getEntries()[i] : null);

                    ApplicationContext.getInstance().updateLocale(stringValue);

                    // Recreating rebuilds the screen so its text follows the new locale.
                    getActivity().recreate();

                    return true;
                }
            });

        } else {
            List<String> allowed = Arrays.asList(getResources().getStringArray(R.array.pref_language_code));

            // Only locales listed in pref_language_code are kept. Any other falls back to English,
            // which is also applied.
            if(!allowed.contains(confLang)){
                confLang = "en";
                ApplicationContext.getInstance().updateLocale("en");
            }

            // commit writes before recreate, so the rebuilt fragment reads this value.
            locale.getEditor().putString("pref_locale", confLang).commit();
            getActivity().recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
