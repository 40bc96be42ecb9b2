/*
 * Application class whose onCreate starts crash reporting, notification channels, the session,
 * analytics and dependency injection, plus MobileSdk and AppMetrica when resources enable them,
 * and which then serves app-wide static state. The application code, read from resources and
 * replaceable through setApplicationCode, drives every isX check. Lite mode, the last location and
 * the fullscreen-background flag are static values set here and read elsewhere.
 * ActivityLifecycleHandler tracks the current BaseActivity, which backs getContext, language
 * updates and bank-change notifications. Login and logout pass user and session identifiers to
 * MobileSdk when it has started.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.group_ib.sdk.MobileSdk;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.fabric.sdk.android.Fabric;

import java.util.Collections;

import org.koin.java.standalone.KoinJavaStarter;

import ru.taltavia.faktura.multibank.ModuleKt;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.fcm.MyFcmListenerService;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.utils.CoreApp;

public class FakturaApp extends CoreApp {

    /**
     * Names of the two SharedPreferences files returned by getPrefs and getKeysPrefs; renaming
     * either loses data already stored under the old name.
     */
    public static final String GCM_PREFS = "gcm_preference";
    public static final String APP_PREFS = "app_preference";
    private static final String ZERO = "0";
    private static final String NORDEA = "nordea";
    private static final String EXPOBANK = "expobank";
    private static final String ABSOLUTBANK = "absolutbank";
    private static final String EXPRESSBANK = "express-bank";
    private static final String TKB = "tkbbank";
    private static final String ITB = "itb";
    private static final String BMWBANK = "bmwbank";
    private static final String AGROPROMKREDIT = "apkbank";
    private static final String KBHMB = "kbhmb";
    private static final String MARITIMEBANK = "maritimebank";
    private static final String ALEFBANK = "alefbank";
    private static final String NSBANK = "ns-bank";
    private static final String NSKBL = "nskbl";
    /**
     * Preference key for the persisted lite-mode choice, which changeMode writes and onCreate
     * reads.
     */
    private static final String LITE_MODE = "launch_lite_mode";
    private static final String IPOTEKA24 = "ipoteka24";
    private static final String KUBANK = "kubank";
    private static final String AVTOGRADBANK = "avtogradbank";
    private static final String PSKB = "pskb";
    private static final String RAZVITIESTOLICA = "razvitiestolica";
    private static final String VESTA = "vesta";

    /**
     * Substring looked for in the name built by getDeviceName; a match sets
     * NEED_DISABLE_FADE_ANIMATION during onCreate.
     */
    public static final String KEY_WORD_FOR_FIND_J4PLUS_AND_J6PLUS = "SM-J";
    public static boolean NEED_DISABLE_FADE_ANIMATION = false;

    /**
     * Set from resources in onCreate. Every isX method compares against it ignoring case, so a
     * null value makes all of them return false.
     */
    public static String applicationCode;
    public static boolean isEnableAppMetrica;
    private static boolean isLiteMode;
    private static Location lastKnownLocation;
    /**
     * Registered in onCreate; it supplies the current BaseActivity and the foreground state read
     * by getCurrentBaseActivity and isApplicationInForeground.
     */
    private ActivityLifecycleHandler callbacks = new ActivityLifecycleHandler();
    private static boolean hasFullscreenBg;
    /**
     * Stays null when the resource flag is off or initialization throws, which is why onLogin and
     * onLogout check for null.
     */
    private MobileSdk groupIbSdk;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crashlytics is set up first so that the logging calls later in this method have a
        // reporter.
        Fabric.with(this, new Crashlytics());
        MyFcmListenerService.createChannels(this);
        Session.getInstance();
        // Must be read before hasFullscreenBg, which is also switched on when the application code
        // is "0".
        applicationCode = getString(R.string.application_сode);
        Analytics.init(getApplicationContext());

        versionName = "3.33.1";
        hasFullscreenBg = getResources().getBoolean(R.bool.has_fullscreen_bg) || ZERO.equals(applicationCode);
        registerActivityLifecycleCallbacks(callbacks);
        // Lite mode needs both the resource flag and the stored preference. With no stored value
        // the preference counts as true, so a fresh install of a build with the flag starts in
        // lite mode.
        isLiteMode = getAppContext().getResources().getBoolean(R.bool.has_lite_mode) &&
                getPrefs().getBoolean(LITE_MODE, true);

        KoinJavaStarter.startKoin(Collections.singletonList(ModuleKt.appModule));

        if (getAppContext().getResources().getBoolean(R.bool.is_launch_group_ib))
            startGroupib();

        // For example, manufacturer "samsung" and model "SM-J710F" give "Samsung SM-J710F", which
        // contains the key and disables fade animations; the exception is only logged, never
        // thrown.
        String deviceName = getDeviceName();
        if (deviceName.contains(KEY_WORD_FOR_FIND_J4PLUS_AND_J6PLUS)) {
            NEED_DISABLE_FADE_ANIMATION = true;
            Crashlytics.logException(new RuntimeException("Fade animation was disabled. Device name is: " + deviceName));
        }

        String appmetricaApiKey = getResources().getString(R.string.appmetrica_key);
        // An empty API key resource leaves AppMetrica off and isEnableAppMetrica false.
        isEnableAppMetrica = !TextUtils.isEmpty(appmetricaApiKey);
        if (isEnableAppMetrica) {
            final YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(appmetricaApiKey).build();
            YandexMetrica.activate(getApplicationContext(), config);
            YandexMetrica.enableActivityAutoTracking(this);
        }
    }

    /**
     * Builds the customer id from a fixed prefix and the BIC resource. Any exception is printed
     * and leaves groupIbSdk null.
     */
    private void startGroupib() {
        try {
            groupIbSdk = MobileSdk.init(getApplicationContext())
                    .setCustomerId("cft-a-" + getContext().getString(R.string.single_bank_bic))
                    .setURL("https://vojs.group-ib.ru/build/main__81661713_352_1179.js")
                    .setTargetURL("https://sbbe.group-ib.ru/api/fl")
                    .run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the handler is not tracking any BaseActivity.
     */
    public BaseActivity getCurrentBaseActivity() {
        return callbacks.getBaseActivity();
    }

    public void onBankChanged() {
        // Passes the change to the current screen only; with no tracked activity it does nothing.
        BaseActivity activity = getInstance().getCurrentBaseActivity();
        if (activity != null) {
            activity.onBankChanged();
        }
    }

    public ActivityLifecycleHandler getCallbacks() {
        return callbacks;
    }

    /**
     * Casts the shared instance field, so this only works while this class is the running
     * application.
     */
    public static FakturaApp getInstance() {
        return (FakturaApp) instance;
    }

    public static boolean hasFullscreenBg() {
        return hasFullscreenBg;
    }

    public static boolean isApplicationInForeground() {
        return getInstance().getCallbacks().isApplicationInForeground();
    }

    public static SharedPreferences getPrefs() {
        return getAppContext().getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getKeysPrefs() {
        return getAppContext().getSharedPreferences(GCM_PREFS, Context.MODE_PRIVATE);
    }

    public static void setApplicationCode(final String applicationCode) {
        FakturaApp.applicationCode = applicationCode;
    }

    public static String getApplicationCode() {
        return applicationCode;
    }

    /**
     * Each isX check compares applicationCode with one constant ignoring case, so "NSKBL" still
     * matches isNskbl.
     */
    public static boolean isNordea() {
        return NORDEA.equalsIgnoreCase(applicationCode);
    }

    public static boolean isExpo() {
        return EXPOBANK.equalsIgnoreCase(applicationCode);
    }

    public static boolean isAbsolut() {
        return ABSOLUTBANK.equalsIgnoreCase(applicationCode);
    }

    public static boolean isExpress() {
        return EXPRESSBANK.equalsIgnoreCase(applicationCode);
    }

    /**
     * Unlike the other checks, this one accepts either of two codes.
     */
    public static boolean isTKB() {
        return TKB.equalsIgnoreCase(applicationCode) || ITB.equalsIgnoreCase(applicationCode);
    }

    public static boolean isBmw() {
        return BMWBANK.equalsIgnoreCase(applicationCode);
    }

    public static boolean isAgropromkredit() {
        return AGROPROMKREDIT.equalsIgnoreCase(applicationCode);
    }

    public static boolean isKbhmb() {
        return KBHMB.equalsIgnoreCase(applicationCode);
    }

    public static boolean isMaritimebank() {
        return MARITIMEBANK.equalsIgnoreCase(applicationCode);
    }

    public static boolean isAlefbank() {
        return ALEFBANK.equalsIgnoreCase(applicationCode);
    }

    public static boolean isNsBank() {
        return NSBANK.equalsIgnoreCase(applicationCode);
    }

    public static boolean isNskbl() {
        return NSKBL.equalsIgnoreCase(applicationCode);
    }

    /**
     * Returns the value computed in onCreate, as toggled since then by changeMode.
     */
    public static boolean isLiteMode() {
        return isLiteMode;
    }

    public static boolean isIpoteka24() {
        return IPOTEKA24.equalsIgnoreCase(applicationCode);
    }

    public static boolean isKubank() {
        return KUBANK.equalsIgnoreCase(applicationCode);
    }

    public static boolean isAvtograbank() {
        return AVTOGRADBANK.equalsIgnoreCase(applicationCode);
    }

    public static boolean isPksb() {
        return PSKB.equalsIgnoreCase(applicationCode);
    }

    public static boolean isRazvitistolica() {
        return RAZVITIESTOLICA.equalsIgnoreCase(applicationCode);
    }

    public static boolean isVesta() {
        return VESTA.equalsIgnoreCase(applicationCode);
    }

    public static void changeMode() {
        // Flips the in-memory flag first, then saves it with apply, which writes asynchronously;
        // onCreate reads the saved value on the next launch.
        isLiteMode = !isLiteMode;
        getPrefs().edit().putBoolean(LITE_MODE, isLiteMode).apply();
    }

    public static void setLanguage(final String lang) {
        final FakturaApp application = FakturaApp.getInstance();
        // Applies the locale using the current BaseActivity, which may be null, then passes the
        // same code to defineIsRu.
        LanguageUtils.updateBaseContextLocale(instance, lang,
                application.getCurrentBaseActivity());
        FakturaApp.defineIsRu(lang);
    }

    public void onLogin(LoginResponse loginResponse) {
        if (groupIbSdk != null) {
            try {
                // Sends the user registration number and the session UUID; exceptions from the SDK
                // or from a missing user are printed, not rethrown.
                groupIbSdk.setAttribute("user_id", loginResponse.getUser().getUserRegNumber());
                groupIbSdk.setSessionId(loginResponse.getUser().getSessionUuid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onLogout() {
        if (groupIbSdk != null) {
            try {
                // Clears only the session id, by setting it to an empty string; the SDK itself
                // keeps running.
                groupIbSdk.setSessionId("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public static void setLastKnownLocation(Location lastKnownLocation) {
        FakturaApp.lastKnownLocation = lastKnownLocation;
    }

    @Override
    protected String getLanguage(Configuration configuration) {
        String languageKey = LanguageUtils.getLanguageKey();
        // A language chosen through LanguageUtils takes priority over the configuration; only a
        // null key falls back to the parent class.
        return languageKey == null ? super.getLanguage(configuration) : languageKey;
    }

    public static Context getContext() {
        FakturaApp app = (FakturaApp) FakturaApp.instance;
        FragmentActivity baseActivity = app.getCurrentBaseActivity();
        // Returns the current activity's base context when an activity is tracked, and the
        // application context otherwise.
        return baseActivity == null ? FakturaApp.instance.getApplicationContext() : baseActivity.getBaseContext();
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive, so manufacturer "samsung" with model "Samsung X"
        // gives "Samsung Samsung X".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character as it is, so "foo bar" becomes "Foo Bar". Leading non-letters do not clear the
     * flag, so "-abc" becomes "-Abc". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }
}
