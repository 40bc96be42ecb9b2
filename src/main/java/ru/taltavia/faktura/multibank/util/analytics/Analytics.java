/*
 * Sends analytics events to Firebase Analytics, once init has found a configured FirebaseApp, and
 * to AppMetrica when FakturaApp.isEnableAppMetrica is set and the device runs API 19 or higher;
 * the string constants are the event, screen and category names passed in. Every logging helper
 * ends in logEvent(String, Bundle), which forwards the same name and parameters to both services.
 * onScreenView tracks the current screen and category, which saveState and restoreState carry
 * through a Bundle, and remembers the last screen so leaving the home screen is reported as a
 * click. All state is static and process-wide.
 */
package ru.taltavia.faktura.multibank.util.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.util.FakturaApp;

public final class Analytics {

    /**
     * Source-retention annotation used only as a holder of constants; nothing of it remains at run
     * time. Its values serve as event names, as transitionFromMainScreen does with CLICK.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
        String CLICK = "click";
        String HINT = "hint";
        String FILTER = "filter";
        String ERROR = "error";
        String VALIDATE = "validate";
    }

    /**
     * Category values go into the "category" bundle entry. MAIN_SCREEN is the same string as
     * SCREEN_MAIN, "screen_home", which transitionFromMainScreen also reports as its category.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category {
        String MENU = "menu";
        String TRANSFERS = "transfers";
        String PAYMENTS = "payments";
        String DIALOG = "dialog";
        String UI_EVENTS = "ui_events";
        String REGISTRATION = "registration";
        String FREE_DOC = "dsf";
        String MAIN_SCREEN = SCREEN_MAIN;
    }

    /**
     * The account variants use "cards" in their values, so these strings, not the constant names,
     * are what reports show.
     */
    public static final String SCREEN_FINANCES_HIDDEN_ACCOUNTS = "screen_finance_hidden_cards";
    public static final String SCREEN_FINANCES_HIDDEN_LOANS = "screen_finance_hidden_loans";
    public static final String SCREEN_FINANCES_HIDDEN_DEPOSITS = "screen_finance_hidden_deposits";
    public static final String SCREEN_FINANCES_ACCOUNTS = "screen_finance_cards";
    public static final String SCREEN_FINANCES_DEPOSITS = "screen_finance_deposits";
    public static final String SCREEN_FINANCES_LOANS = "screen_finance_loans";

    /**
     * Push event names; logEventPush pairs such names with a message_id parameter.
     */
    public static final String PUSH_RECEIVED = "push_received";
    public static final String PUSH_ACCEPTED_ERROR = "push_accepted_error";
    public static final String PUSH_DECRYPT_ERROR = "push_decrypt_error";

    /**
     * transitionFromMainScreen compares lastScreen with SCREEN_MAIN, so the home screen must be
     * passed to onScreenView with exactly this value for the click event to fire.
     */
    public static final String SCREEN_MAIN = "screen_home";
    public static final String SCREEN_NOTIFICATIONS = "screen_push";
    public static final String SCREEN_SETTINGS = "screen_settings";
    public static final String SCREEN_MAP = "screen_geo";
    public static final String SCREEN_MAP_FILTER = "screen_geo_filter";
    public static final String SCREEN_AUTO_PAYMENT = "screen_auto_payment";

    public static final String SCREEN_NEWS = "screen_news";
    public static final String SCREEN_HISTORY = "screen_history";
    public static final String SCREEN_HISTORY_DETAIL = "screen_history_detail";
    public static final String SCREEN_ACCOUNT = "screen_account";
    public static final String SCREEN_ACCOUNT_DETAILS = "screen_account_details";
    public static final String SCREEN_FINANCES = "screen_finance";
    public static final String SCREEN_LOAN_DETAILS = "screen_loan_details";
    public static final String SCREEN_LOAN_SCHEDULE = "screen_loan_schedule";
    public static final String SCREEN_LOAN_EARLY_REPAYMENT = "screen_loan_early_repayment";
    public static final String SCREEN_SERVICE_REGION = "screen_service_region";
    public static final String SCREEN_ADD_SERVICES_BY_ADDRESS = "screen_add_services_by_address";
    public static final String SCREEN_GET_SERVICES_BY_ADDRESS = "screen_get_services_by_address";
    /**
     * The %1$s placeholder takes one argument: String.format(SCREEN_SERVICE, "gas") gives
     * "screen_service_gas".
     */
    public static final String SCREEN_SERVICE = "screen_service_%1$s";
    public static final String SCREEN_INSURANCE_SCHEDULE = "screen_insurance_schedule";
    public static final String SCREEN_OPEN_DEPOSIT_LIST = "screen_open_deposit_list";
    public static final String SCREEN_OPEN_DEPOSIT_FILTER = "screen_open_deposit_filter";
    public static final String SCREEN_OPEN_DEPOSIT_CURRENCY = "screen_open_deposit_currency";
    public static final String SCREEN_OPEN_DEPOSIT = "screen_open_deposit";
    public static final String SCREEN_OPEN_DEPOSIT_DETAILS = "screen_open_deposit_details";
    public static final String SCREEN_OPEN_CREDIT_LIST = "screen_open_credit_list";
    public static final String SCREEN_AUTO_PAYMENT_FORM = "screen_auto_payment_form";
    public static final String SCREEN_LOAN = "screen_loan";
    public static final String SCREEN_DEPOSIT = "screen_deposit";
    public static final String SCREEN_DEPOSIT_DETAILS = "screen_deposit_details";
    public static final String SCREEN_CLOSE_DEPOSIT = "screen_close_deposit";
    public static final String SCREEN_PAYMENTS = "screen_payment";

    public static final String SCREEN_CONTACTS = "screen_contact";

    public static final String SCREEN_ZK_PAY = "screen_zk_pay";
    /**
     * Generic pattern: String.format(SCREEN_TEMPLATE, "abc") gives "screen_abc", and an argument
     * such as "login" yields the same string as SCREEN_LOGIN.
     */
    public static final String SCREEN_TEMPLATE = "screen_%1$s";
    public static final String SCREEN_CURRENCY_PAY = "screen_currency_pay";
    public static final String SCREEN_TAX_PAY = "screen_tax_pay";
    public static final String SCREEN_PAYER_CARD = "screen_payer_card";
    public static final String SCREEN_LOGIN = "screen_login";

    public static final String SCREEN_PIN_SET = "screen_pin_set";
    public static final String SCREEN_PIN = "screen_pin";
    /**
     * The free document screens share the "dsf" stem with Category.FREE_DOC.
     */
    public static final String SCREEN_FREE_DOCS = "screen_dsf";
    public static final String SCREEN_FREE_DOC_DETAIL = "screen_dsf_detail";
    public static final String SCREEN_FREE_DOC_TYPE = "screen_dsf_type";
    public static final String SCREEN_DISCOUNT = "screen_discount";
    public static final String SCREEN_SUBSCRIPTIONS = "screen_subscriptions";
    public static final String SCREEN_SUBSCRIPTION_FORM = "screen_subscription_form";

    public static final String SCREEN_REG_CARD = "screen_reg_card";
    public static final String SCREEN_REG_ACCOUNT = "screen_reg_account";
    public static final String SCREEN_REG_PASSPORT = "screen_reg_passport";
    public static final String SCREEN_COURSES = "screen_currency";
    public static final String SCREEN_QR_PAY = "screen_qr_pay";
    public static final String SCREEN_PFM = "screen_pfm";
    public static final String SCREEN_PFM_CATEGORY = "screen_pfm_category";
    public static final String SCREEN_CALL_BACK = "screen_call_back";
    public static final String SCREEN_REG_TYPES = "screen_reg_types";
    public static final String SCREEN_OPEN_ACCOUNT = "screen_open_account";
    public static final String SCREEN_CLOSE_ACCOUNT = "screen_close_account";
    public static final String SCREEN_OPEN_ACCOUNT_LIST = "screen_open_account_list";
    public static final String SCREEN_OPEN_DEPOSIT_DOC_DETAIL = "screen_open_deposit_doc_detail";
    public static final String SCREEN_CLOSE_DEPOSIT_DOC_DETAIL = "screen_close_deposit_doc_detail";
    public static final String SCREEN_OPEN_ACCOUNT_DOC_DETAIL = "screen_open_account_doc_detail";
    public static final String SCREEN_CLOSE_ACCOUNT_DOC_DETAIL = "screen_close_account_doc_detail";
    public static final String SCREEN_CARD_LOCK_DETAIL = "screen_card_lock_doc_detail";
    public static final String SCREEN_CARD_UNLOCK_DETAIL = "screen_card_unlock_doc_detail";
    public static final String SCREEN_CARD_REISSUE_DOC_DETAIL = "screen_card_reissue_doc_detail";
    public static final String SCREEN_CARD_V_ISSUE_DOC_DETAIL = "screen_card_v_issue_doc_detail";
    public static final String SCREEN_SETTINGS_ADD_PUSH = "screen_settings_add_push";
    public static final String SCREEN_CASH_WITHDRAWAL = "screen_cash_withdrawal";
    public static final String SCREEN_APPLICATIONS_CREDIT_LIST = "screen_application_credit_list";
    public static final String SCREEN_CARD = "screen_card";
    public static final String SCREEN_CARD_ISSUE = "screen_card_issue";
    public static final String SCREEN_CARD_ISSUE_LIST = "screen_card_issue_list";
    public static final String SCREEN_CARD_LOCK = "screen_card_block";
    public static final String SCREEN_EARLY_REPAYMENT_DOC_DETAIL = "screen_early_repayment_doc_detail";
    public static final String SCREEN_CARD_UNLOCK = "screen_card_unlock";
    public static final String SCREEN_CARD_REISSUE = "screen_card_reissue";
    public static final String SCREEN_CARD_VIRTUAL_ISSUE = "screen_card_virtual_issue";
    public static final String SCREEN_CARD_SAFETY = "screen_card_safety";
    public static final String SCREEN_LOAN_PAY = "screen_loan_pay";


    public static final String SCREEN_TRANSFER_CARD_BONUS = "screen_transfer_card_bonus";
    public static final String SCREEN_TRANSFER_C2C_B2P = "screen_transfer_c2c_b2p";
    public static final String SCREEN_TRANSFER_CURRENCY_EXCHANGE = "screen_transfer_currency_exchange";
    public static final String SCREEN_TRANSFER_ORGANIZATION = "screen_transfer_organization";
    public static final String SCREEN_TRANSFER_INNER = "screen_transfer_inner_transfers";
    public static final String SCREEN_FPS_TRANSFER_ORGANIZATION = "screen_fps_transfer_organization";
    public static final String SCREEN_TRANSFER_BY_ACC_NUMBER_OWN_BANK = "screen_transfer_by_account_number_own_bank";
    public static final String SCREEN_TRANSFER_BY_ACC_NUMBER_OTHER_BANK = "screen_transfer_by_account_number_other_bank";
    public static final String SCREEN_TRANSFER_BY_PHONE_NUMBER_OWN_BANK = "screen_transfer_by_phone_number_own_bank";
    public static final String SCREEN_TRANSFER_DEPOSIT_TAKE_OFF = "screen_transfer_deposit_take_off";
    public static final String SCREEN_TRANSFER_DEPOSIT_EXCHANGE = "screen_transfer_deposit_exchange";
    public static final String SCREEN_TRANSFER_DEPOSIT_REPLENISH = "screen_transfer_deposit_replenish";
    public static final String SCREEN_TRANSFER_FPS = "screen_transfer_fps";
    public static final String SCREEN_CALCULATOR_CLOSE_DEPOSIT = "screen_calculator_close_deposit";

    /**
     * Event names for user actions rather than screens.
     */
    public static final String CLICK_WORKING_HOURS_AND_CHOOSE_TIME = "click_working_hours_and_choose_time";
    public static final String FPS_CHOOSE_BANK = "fps_choose_bank";
    public static final String FPS_CHOOSE_BANK_NAME = "fps_choose_bank_name";
    public static final String CLICK_WORKING_HOURS = "click_working_hours";
    public static final String SWITCHED_TO_PUSH_WITHOUT_NOTIFICATIONS = "application_notifications_was_disabled_when_user_was_switched";
    public static final String USER_DENIED_NOTIFICATIONS = "user_denied_notifications";

    public static final String TELEPHONE_WAS_INSERT_FROM_BOOK = "telephone_was_insert_from_book";
    public static final String TELEPHONE_BOOK_WAS_OPEN = "telephone_book_was_open";

    /**
     * Bundle key under which the three-argument logEventPush stores the category; it is public, so
     * other code can build bundles with the same key.
     */
    public static final String FIREBASE_ANALYTICS_CATEGORY_FLAG = "category";
    /**
     * Keys shared by saveState and restoreState; both must use the same pair or restored values
     * come back null.
     */
    private static final String CATEGORY_KEY = "analytics_category_key";
    private static final String SCREEN_KEY = "analytics_screen_key";

    /**
     * Null until init succeeds; while null, logEvent reaches AppMetrica only.
     */
    private static FirebaseAnalytics instance;
    /**
     * Category of the current screen; onScreenView changes it only when a non-null category is
     * passed.
     */
    private static String currentCategory;
    private static String currentScreen;
    /**
     * Previous screen name, compared with SCREEN_MAIN on each onScreenView; it is not part of
     * saveState, so a restore leaves it as it was.
     */
    private static String lastScreen;

    /**
     * Does nothing when no FirebaseApp is initialized or an instance already exists, so repeat
     * calls change nothing and the applicationCode user property is set only when the instance is
     * created.
     */
    public static void init(Context context) {
        if (!FirebaseApp.getApps(context).isEmpty() && instance == null) {
            instance = FirebaseAnalytics.getInstance(context);
            instance.setUserProperty("applicationCode", FakturaApp.applicationCode);
        }
    }

    /**
     * Firebase receives the bundle as is, AppMetrica receives it converted to a JSON string, and a
     * null bundle reaches AppMetrica as an empty string. The two checks are independent, so an
     * event can reach one service, both or neither.
     */
    public static void logEvent(String eventName, Bundle bundle) {
        if (instance != null) {
            instance.logEvent(eventName, bundle);
        }
        if (FakturaApp.isEnableAppMetrica && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            YandexMetrica.reportEvent(eventName, bundleToJson(bundle));
        }
    }

    /**
     * A screen view is an ordinary event named after the screen, with no parameters.
     */
    public static void logScreen(String screenName) {
        logEvent(screenName, null);
    }

    /**
     * Unlike the three-argument overload, this one sends the event even when id is null, with
     * message_id then holding null, and it adds no category.
     */
    public static void logEventPush(String action, String id) {
        Bundle payload = new Bundle();
        payload.putString("message_id", id);
        logEvent(action, payload);
    }

    /**
     * Example: lastScreen "screen_home" and screenName "screen_finance" send event "click" with
     * category "screen_home" and message_id "screen_finance"; lastScreen then becomes
     * "screen_finance", so a second call for the same screen sends nothing.
     */
    private static void transitionFromMainScreen(String screenName) {
        if (lastScreen != null && lastScreen.equals(SCREEN_MAIN)) {
            logEventPush(Action.CLICK, SCREEN_MAIN, screenName);
        }
        lastScreen = screenName;
    }

    /**
     * The screen is always replaced, but a null category keeps the previous one:
     * onScreenView("screen_pin", null) after a call with category "menu" leaves currentCategory
     * "menu".
     */
    public static void onScreenView(String screenName, String category) {
        if (category != null) {
            currentCategory = category;
        }
        currentScreen = screenName;
        transitionFromMainScreen(screenName);
    }

    /**
     * Stores both values, nulls included; outState must not be null.
     */
    public static void saveState(Bundle outState) {
        outState.putString(CATEGORY_KEY, currentCategory);
        outState.putString(SCREEN_KEY, currentScreen);
    }

    /**
     * Overwrites both values; a key missing from savedState yields null and clears what was
     * tracked. savedState must not be null, and lastScreen is left unchanged.
     */
    public static void restoreState(Bundle savedState) {
        currentCategory = savedState.getString(CATEGORY_KEY);
        currentScreen = savedState.getString(SCREEN_KEY);
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * Sends one string parameter under a caller-chosen key: ("fps_choose_bank_name", "bank", "A")
     * gives event fps_choose_bank_name with bank set to "A".
     */
    public static void logEventPushWithParameter(String eventName, String paramName, String string) {
        Bundle params = new Bundle();
        params.putString(paramName, string);
        logEvent(eventName, params);
    }

    /**
     * Sends nothing at all when id is null; otherwise the event carries both the category and the
     * message_id.
     */
    public static void logEventPush(String action, String category, String id) {
        if (id != null) {
            Bundle payload = new Bundle();
            payload.putString(FIREBASE_ANALYTICS_CATEGORY_FLAG, category);
            payload.putString("message_id", id);
            logEvent(action, payload);
        }
    }

    /**
     * Turns each bundle entry into a JSON member through JSONObject.wrap: a bundle with category
     * "menu" and message_id "42" gives {"category":"menu","message_id":"42"}, member order not
     * guaranteed. A value wrap cannot convert comes back null and put then leaves that key out; a
     * failing put is logged and the loop goes on with the next key.
     */
    private static String bundleToJson(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }
        return json.toString();
    }

}
