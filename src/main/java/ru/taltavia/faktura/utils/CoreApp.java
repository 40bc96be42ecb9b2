/*
 * Application subclass that exposes itself through a static context for code with no Context of
 * its own. On creation it records whether the first locale of the configuration has the language
 * ru. instance is set in the constructor, so getAppContext returns null only before the
 * application object exists. isRu stays false until onCreate or an explicit defineIsRu call.
 */
package ru.taltavia.faktura.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class CoreApp extends Application {

    protected static CoreApp instance;
    public static String versionName;
    private static boolean isRu;

    public CoreApp() {
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        defineIsRu(getLanguage(getResources().getConfiguration()));
    }

    protected String getLanguage(Configuration configuration) {
        return configuration.getLocales().get(0).getLanguage();
    }

    public static void defineIsRu(String lang) {
        // The comparison ignores case, and a null lang gives false.
        isRu = "ru".equalsIgnoreCase(lang);
    }

    public static boolean isRu() {
        return isRu;
    }
}
