package com.velrivel.android.consumer.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.velrivel.android.consumer.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The language the user chose for the app (kept apart from the session's preferences), applied to every screen's
 * context. Locales are named by ISO tag ("es-US"); mappings gives a tag's language, names its display name.
 */
public class LocaleHelper {
    private static final String PREFERENCES = "velrivel.locale";
    /**
     * Each row holds an ISO tag, a language and a display name. The first row is the fallback in
     * getISOByLanguage.
     */
    private static final String[][] LOCALES = {{"en-US", "en", "English"}, {"es-US", "es", "Español"}};

    public static final Map<String, String> mappings = new HashMap<>();
    public static final Map<String, String> names = new HashMap<>();
    public static String currentLanguage = Locale.getDefault().getLanguage();

    static {
        for (String[] locale : LOCALES) {
            mappings.put(locale[0], locale[1]);
            names.put(locale[0], locale[2]);
        }
    }

    /** The context in the chosen language (the device's until one is chosen). */
    public static Context onAttach(Context context) {
        String device = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        // The stored value goes to new Locale as a language code such as "es", not as a tag.
        String language = preferences(context).getString("language", device);
        return update(context, language);
    }

    /** Chooses the language for the app and gives the context in it. */
    public static Context setLocale(Context context, String language) {
        // A null or empty choice leaves both the stored language and the context as they were.
        if (DataHelper.isNullOrEmpty(language)) return context;
        // apply writes in the background, but the returned context uses the new language at once.
        preferences(context).edit().putString("language", language).apply();
        return update(context, language);
    }

    /** The locales the app is offered in (ISO tags). */
    public static List<String> getLocales(Context context) {
        // The list is read from the app_locales resource, not from LOCALES.
        return Arrays.asList(context.getResources().getStringArray(R.array.app_locales));
    }

    /** The tag of a language ("es" gives "es-US"); the first locale's for a language the app lacks. */
    public static String getISOByLanguage(String language) {
        // Matching is exact and case-sensitive, so "ES" gives "en-US".
        for (String[] locale : LOCALES) if (locale[1].equals(language)) return locale[0];
        return LOCALES[0][0];
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Context update(Context context, String language) {
        // This is one static value for the whole app, set on every update, so it follows the last
        // context built.
        currentLanguage = language;
        Locale locale = new Locale(language);
        // The configuration is copied so the given context's own resources stay unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
