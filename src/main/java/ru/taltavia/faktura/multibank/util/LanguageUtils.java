/*
 * Stores and applies the app language: it sets the default Locale, saves the code in prefs and
 * updates the app resources. If an activity is given, its resources are updated too and it is
 * recreated so its UI reloads strings.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.utils.CoreApp;

public final class LanguageUtils {

    private static final String LANGUAGE = "language";

    private LanguageUtils() {
    }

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
        // Works on a copy of the configuration, so the resources' own object is changed only
        // through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getLanguageKey() {
        // Returns null when no language has ever been saved.
        return FakturaApp.getPrefs().getString(LANGUAGE, null);
    }
}
