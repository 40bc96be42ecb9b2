package ru.taltavia.faktura.multibank.api.fcm;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.ExecutionException;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.utils.FakturaLog;

/**
 * FCM works with the Google Services framework (part of Google Play services).
 * For each end-user client app instance, your FCM server stores a registration
 * ID, which will be referenced when sending messages to that individual device
 * or to a group of devices.
 * <p>
 * The registration ID is provided to the client app in a callback after sending
 * a registration request to FCM server. The app is responsible for storing the
 * registration ID and sending it to your app server, where it will be stored and
 * used to identify the device when sending messages to that device.
 * <p>
 * Helper class for FCM (formerly GCM) registration.
 */

public class FcmRegisterHelper {

    public final static String TEST_PUSH_ENABLED_KEY = "test_pek";

    private static final String TAG = FcmRegisterHelper.class.getSimpleName();

    private static final String REGULAR_REG_ID = "regular_reg_id";
    /**
     * Request code for the Play services error dialog. The dialog's result comes back to the
     * activity's onActivityResult under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static void sendLocalNotification(final Context context) {
        BankSettings bs = BanksHelper.getSelectedBankSettings();
        // A local notification is shown only when a bank is selected and its settings allow
        // notification registration. A null context or null settings skips it without error.
        if (context == null || bs == null || ! bs.mayRegisterForNotifications())
            return;
        MyFcmListenerService.sendLocalNotification(context,
                context.getString(R.string.local_notification_text));
    }

    /**
     * text is a string resource id, resolved through the given context.
     */
    public static void sendLocalNotification(final Context context, int text) {
        if (context == null)
            return;
        MyFcmListenerService.sendLocalNotification(context, context.getString(text));
    }

    /**
     * Проверить есть ли Google Play сервис, если нет, но есть шанс
     * установить его, то предлагаем это сделать.
     *
     * @param activity текущая активити
     * @return true если устройство поддерживает сервисы, false если не поддерживает
     */
    public static boolean checkPlayServices(final Activity activity) {
        if (activity == null)
            return false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS returns false, even when a resolution dialog is shown. The
        // dialog appears only for user-resolvable errors; other errors are just logged.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                FakturaLog.e(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Play services is available for push...
     * @param context to check play service for api version
     * @return true if "push" available
     */
    public static boolean pushEnabled(final Context context) {
        // Push availability is the same as Play services availability. Unlike checkPlayServices,
        // this shows no dialog and needs no Activity.
        return checkPlayServicesAvailable(context);
    }

    public static boolean checkPlayServicesAvailable(final Context context) {
        return GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }


    /**
     * Registers the application with FCM servers synchronously.
     *
     * @return gcmId (push id) of device
     *
     * @throws ConnectionException if device was not registered or
     *                             have no push id
     */
    public static String register() throws ConnectionException {
        try {
            // Tasks.await blocks until the instance id task finishes, and it throws when called on
            // the main thread. Call register only from a background thread.
            InstanceIdResult res = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId());
            if (res == null)
                throw new ConnectionException(R.string.get_registration_id_error, null);
            String gcmRegId = res.getToken();
            FakturaLog.d(TAG, "Device registered, registration ID=" + gcmRegId);
            return gcmRegId;

        } catch (ExecutionException | InterruptedException exc) {
            Crashlytics.logException(exc);
            FakturaLog.e(TAG, "Error :" + exc.getMessage());
            throw new ConnectionException(R.string.get_registration_id_error, exc);
        }
    }

    /**
     * Store registration ID in the application's
     * {@code SharedPreferences}.
     *
     * @param gcmId registration ID
     */
    public static void storeRegistrationId(final String gcmId) {
        // apply() writes to disk asynchronously, but getRegistrationId sees the new value right
        // away from the in-memory preferences.
        FakturaApp.getKeysPrefs().edit().
                putString(REGULAR_REG_ID, gcmId).apply();
    }

    public static void clearRegistrationId() {
        FakturaApp.getKeysPrefs().edit().
                remove(REGULAR_REG_ID).apply();
    }

    /**
     * Gets the current registration ID for application on FCM service, if there is one.
     *
     * @return registration ID, or null if there is no existing
     *         registration ID.
     */
    public static String getRegistrationId() {
        // null means no id was ever stored, or it was removed by clearRegistrationId.
        return FakturaApp.getKeysPrefs().getString(REGULAR_REG_ID, null);
    }

}
