package dk.velberel.bnet.utils;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {

    /**
     * The language code of the app's locale, for example "da".
     */
    public static String getAppLanguage(Context context) {
        return getAppLocale().getLanguage();
    }

    /**
     * The locale the app runs in. MyContextWrapper makes it the default when an activity starts.
     */
    public static Locale getAppLocale() {
        return Locale.getDefault();
    }

    /**
     * Joins a language and a country into one language tag, for example "da" and "DK" give "da-DK".
     */
    public static String concatLanguageWithCountry(String language, String country) {
        return language + "-" + country;
    }
}
