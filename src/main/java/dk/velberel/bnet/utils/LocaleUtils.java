package dk.velberel.bnet.utils;

import android.content.Context;

import java.util.Locale;

import dk.velberel.bnet.api.ApplicationContext;

public class LocaleUtils {

    /**
     * The language code of the app's locale, for example "da".
     */
    public static String getAppLanguage(Context context) {
        return getAppLocale().getLanguage();
    }

    /**
     * The locale the app runs in, as chosen in the settings.
     */
    public static Locale getAppLocale() {
        return ApplicationContext.getInstance().getLocale();
    }

    /**
     * Joins a language and a country into one language tag, for example "da" and "DK" give "da-DK".
     */
    public static String concatLanguageWithCountry(String language, String country) {
        return language + "-" + country;
    }
}
