package ru.taltavia.faktura.multibank.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * The interface language chosen in the app, kept in the app's preferences.
 */
public final class LanguageUtils {

    private static final String LANGUAGE = "language";

    private LanguageUtils() {
    }

    /** Keeps lang and applies it to the application and to the current activity (rebuilt). */
    public static void updateBaseContextLocale(CoreApp app, String lang, BaseActivity current) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        FakturaApp.getPrefs().edit().putString(LANGUAGE, lang).apply();
        update(app.getResources(), locale);
        if (current != null) {
            update(current.getResources(), locale);
            current.recreate();
        }
    }

    private static void update(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The chosen language, or null when none was chosen. */
    public static String getLanguageKey() {
        return FakturaApp.getPrefs().getString(LANGUAGE, null);
    }
}
