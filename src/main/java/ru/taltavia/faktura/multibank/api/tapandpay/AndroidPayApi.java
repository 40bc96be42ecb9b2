/*
 * Wraps Google Tap and Pay through one shared static GoogleApiClient. init must be called with an
 * activity first; until the client connects, status checks report TOKEN_STATE_ERROR and the promo
 * stays hidden. getFullTokenStatus first tries needRequestStatus for answers that need no call,
 * then falls back to a blocking per-token lookup, and the wallet and hardware ID lookups block the
 * same way, so these calls cannot run on the main thread. Wallet creation and push tokenization
 * open Google screens whose results come back through onActivityResult, which passes them to a
 * Host. Data changes are rebroadcast locally as CHANGE_CALLBACK.
 */
package ru.taltavia.faktura.multibank.api.tapandpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.BannerContainer;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.CardType;
import ru.taltavia.faktura.multibank.ui.FragmentHelper;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class AndroidPayApi {

    /**
     * Local broadcast action sent every time Tap and Pay reports changed data; receivers register
     * with LocalBroadcastManager.
     */
    public static final String CHANGE_CALLBACK = "tpchcal";
    private static final int REQUEST_CREATE_WALLET = 8654;
    private static final int REQUEST_PUSH_TOKENIZE = 1278;
    private static final String PROMO_VISIBLE = "android_promo_visible";
    /**
     * These two sentinels sit beside the states returned by Tap and Pay; isTokenized treats both
     * of them, and the value 1, as not tokenized.
     */
    private static final int TOKEN_STATE_ERROR = Integer.MIN_VALUE;
    public static final int TOKEN_STATE_UNAVAILABLE = Integer.MAX_VALUE;
    /**
     * Set once by init and never reset here, so every later call shares the first connection.
     */
    private static GoogleApiClient googleApiClient;
    /**
     * Read when the class loads, so FakturaApp.getAppContext must already return a context the
     * first time this class is touched.
     */
    public static final String CLIENT_APP_ID = FakturaApp.getAppContext()
            .getString(R.string.wallet_client_app_id);

    public static final String WALLET_PROVIDER =  FakturaApp.getAppContext()
            .getString(R.string.wallet_android_provider);

    /**
     * Synchronization plus the null check build at most one client. With an empty WALLET_PROVIDER
     * resource, no client is built, so the status methods return TOKEN_STATE_ERROR and the promo
     * stays hidden.
     */
    public static synchronized void init(FragmentActivity activity) {
        if (googleApiClient == null && !TextUtils.isEmpty(WALLET_PROVIDER)) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(TapAndPay.TAP_AND_PAY_API)
                    .build();
            Crashlytics.log("AndroidPayApi:init, googleApiClient = " + googleApiClient);
            googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    Crashlytics.log("AndroidPayApi:init:onConnected");
                    // The listener is registered only after the connection succeeds, and each
                    // change sends one CHANGE_CALLBACK broadcast.
                    TapAndPay.TapAndPay.registerDataChangedListener(googleApiClient, () -> {
                        LocalBroadcastManager.getInstance(FakturaApp.getAppContext()).sendBroadcast(new Intent(CHANGE_CALLBACK));
                    });
                }

                @Override
                public void onConnectionSuspended(int i) {
                }
            });
            googleApiClient.connect();

        }
    }

    public static boolean isPromoVisible() {
        // The stored value starts at 0, which shows the promo; closePromo writes -1, which hides
        // it for good.
        return FakturaApp.getPrefs().getInt(PROMO_VISIBLE, 0) == 0 && googleApiClient != null && googleApiClient.isConnected();
    }

    public static void closePromo() {
        FakturaApp.getPrefs().edit().putInt(PROMO_VISIBLE, -1).apply();
    }

    public static boolean isTokenizedOrError(int tokenizationState) {
        return isTokenized(tokenizationState) || tokenizationState == TOKEN_STATE_ERROR;
    }

    /**
     * Returns a state without contacting Tap and Pay, or null when a lookup is needed. The client
     * check comes first, so a disconnected client gives TOKEN_STATE_ERROR even for a card that
     * cannot be added. For example, a connected client and an eligible card with null tokens give
     * 1.
     */
    public static Integer needRequestStatus(Card card) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return TOKEN_STATE_ERROR;
        }
        if (!card.isCanAddToAndroidPay()) {
            return TOKEN_STATE_UNAVAILABLE;
        }
        if (card.getAndroidPayTokens() == null) {
            return 1;
        }
        return null;
    }

    /**
     * Returns the first tokenized state found. If no token qualifies, or the list is empty, it
     * returns 1 so the card can be offered for tokenization again. Each token costs one blocking
     * call.
     */
    public static int requestTokenStatus(Card card) {
        List<String> cardTokenIds = card.getAndroidPayTokens();
        if (cardTokenIds == null) {
            return 1;
        }
        int tsp = getTsp(card);
        for (String tokenId : cardTokenIds) {
            int tokenizationState = AndroidPayApi.requestTokenStatus(tsp, tokenId);
            if (AndroidPayApi.isTokenized(tokenizationState)) {
                return tokenizationState;
            }
            Crashlytics.log("DROID-10107, AndroidPayApi:106, status = " + tokenizationState);
        }
        Crashlytics.log("DROID-10107, AndroidPayApi:108, allTokensBad!!!!");
        return 1;
    }

    private static int requestTokenStatus(int tsp, String tokenId) {
        // await blocks until Tap and Pay answers. A missing or unsuccessful status becomes
        // TOKEN_STATE_ERROR instead of throwing.
        TapAndPay.GetTokenStatusResult tokenStatusResult = TapAndPay.TapAndPay.getTokenStatus(googleApiClient,
                tsp,
                tokenId).await();
        int status;
        if (tokenStatusResult.getStatus() == null || !tokenStatusResult.getStatus().isSuccess()) {
            status = TOKEN_STATE_ERROR;
        } else {
            status = tokenStatusResult.getTokenStatus().getTokenState();
        }
        return status;
    }

    public static int getFullTokenStatus(Card card) {
        // For example, a connected client and an eligible card that already has token IDs give
        // null here, so the blocking lookup runs next.
        Integer status = needRequestStatus(card);
        if (status == null)
            status = requestTokenStatus(card);
        return status;
    }

    public static boolean canTokenize(int tokenizationState) {
        return tokenizationState == 1;
    }

    /**
     * Any value other than 1 and the two sentinels counts as tokenized, so TOKEN_STATE_UNAVAILABLE
     * makes both this method and canTokenize return false.
     */
    public static boolean isTokenized(int tokenizationState) {
        return tokenizationState != 1
                && tokenizationState != TOKEN_STATE_ERROR
                && tokenizationState != TOKEN_STATE_UNAVAILABLE;
    }

    /**
     * Blocking call. On success it returns the active wallet ID. In the 15002 case, if an activity
     * is current, it starts wallet creation and returns the walletId passed in, and the result
     * then arrives in onActivityResult with REQUEST_CREATE_WALLET. In every other case it returns
     * null.
     */
    public static String getActiveWalletId(String walletId) {
        Crashlytics.log("AndroidPayApi:getActiveWalletId, googleApiClient = " + googleApiClient);
        TapAndPay.GetActiveWalletIdResult result = TapAndPay.TapAndPay.getActiveWalletId(googleApiClient).await();
        Crashlytics.log("AndroidPayApi:getActiveWalletId, result = " + result);
        if (result.getStatus() != null) {
            if (result.getStatus().isSuccess()) {
                return result.getActiveWalletId();
            }
            // 15002: no active wallet yet, so offer to create one
            if (result.getStatus().getStatusCode() == 15002) {
                Crashlytics.log("AndroidPayApi:getActiveWalletId, result = " + result.getStatus().getStatusMessage() + ", statusCode = " + result.getStatus().getStatusCode());
                BaseActivity baseActivity = FakturaApp.getInstance().getCurrentBaseActivity();
                if (baseActivity != null) {
                    TapAndPay.TapAndPay.createWallet(googleApiClient, baseActivity, REQUEST_CREATE_WALLET);
                    return walletId;
                }
            }
        }
        Crashlytics.log("AndroidPayApi:getActiveWalletId, result = null");
        return null;
    }


    public static String getStableHardwareId() {
        String id = null;
        // Blocking call; the ID is null unless the status is present and successful.
        TapAndPay.GetStableHardwareIdResult result = TapAndPay.TapAndPay.getStableHardwareId(googleApiClient).await();
        if (result.getStatus() != null) {
            Crashlytics.log("AndroidPayApi:getStableHardwareId, result = " + result.getStatus().getStatusMessage() + ", statusCode = " + result.getStatus().getStatusCode());
            if (result.getStatus().isSuccess()) {
                id = result.getStableHardwareId();
            }
        }
        return id;
    }

    /**
     * Returns true only when the tokenize screen was launched; the outcome arrives later in
     * onActivityResult with REQUEST_PUSH_TOKENIZE. ftcId is passed as the card's last digits.
     */
    public static boolean pushTokenizeRequest(String cardLastName, String ftcId,
                                              int paymentNetwork, int tsp,
                                              CardTokenizationData ccdAfterOtp) {
        byte[] opaquePaymentData = ccdAfterOtp.getOpaquePaymentData();
        if (opaquePaymentData != null && opaquePaymentData.length != 0) {
            Crashlytics.log("AndroidPayApi:pushTokenizeRequest, opc not empty");
        }
        BaseActivity baseActivity = FakturaApp.getInstance().getCurrentBaseActivity();
        if (baseActivity != null) {
            Crashlytics.log("AndroidPayApi:pushTokenizeRequest, activity != null");
        }
        // The two checks above only log, so both conditions are tested again here before the
        // request is built.
        if (opaquePaymentData != null && opaquePaymentData.length != 0 && baseActivity != null) {
            PushTokenizeRequest request = new PushTokenizeRequest.Builder()
                    .setOpaquePaymentCard(opaquePaymentData)
                    .setNetwork(paymentNetwork)
                    .setTokenServiceProvider(tsp)
                    .setDisplayName(cardLastName)
                    .setLastDigits(ftcId)
                    .setUserAddress(ccdAfterOtp.getAddress())
                    .build();
            Crashlytics.log("AndroidPayApi:pushTokenizeRequest, request build");
            TapAndPay.TapAndPay.pushTokenize(googleApiClient, baseActivity, request, REQUEST_PUSH_TOKENIZE);
            return true;
        }
        return false;
    }

    public static int getCardNetwork(Card card) {
        return card.getType() == CardType.MASTERCARD ? 3 :
                card.getType() == CardType.VISA ? 4 : 0;
    }

    public static int getTsp(Card card) {
        return card.getType() == CardType.MASTERCARD ? 3 :
                card.getType() == CardType.VISA ? 4 : 0;
    }

    /**
     * Returns true for both of its request codes whatever the result, and false for other codes so
     * the caller can handle them. Cancellation is silent, and any other failure shows an error
     * dialog.
     */
    public static boolean onActivityResult(FragmentActivity activity, int requstCode, int resultCode, Intent data) {
        Crashlytics.log("requestCode = " + requstCode + "resultCode" + resultCode);
        switch (requstCode) {
            case REQUEST_PUSH_TOKENIZE:
            case REQUEST_CREATE_WALLET:
                if (resultCode == Activity.RESULT_OK) {
                    Host host = FragmentHelper.getProvisionHostToAndroid(activity);
                    if (requstCode == REQUEST_PUSH_TOKENIZE) {
                        LocalBroadcastManager.getInstance(activity)
                                .sendBroadcast(BannerContainer.hideAndroidBannerIntent());
                        UiUtils.showCenterToast(activity, R.string.add_to_android_pay_success);
                        Crashlytics.log("AndroidPayApi:onActivityResult REQUEST_PUSH_TOKENIZE");
                        if (host != null) {
                            host.provisionToAndroidSuccess();
                        }
                    } else if (host != null) {
                        // After a wallet is created, the host is asked to start provisioning the
                        // card again.
                        host.provisionCardToAndroid();
                    }
                    // Successful results for both request codes are also recorded as non-fatal
                    // exceptions.
                    Crashlytics.logException(new RuntimeException("AndroidPayApi:onActivityResult " + requstCode + " " + resultCode));
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Crashlytics.logException(new RuntimeException("AndroidPayApi:onActivityResult " + requstCode + " " + resultCode));
                    SimpleDialogFragment.createBuilder(activity).setMessage(R.string.add_to_android_pay_error).show();
                }
                return true;
        }
        return false;
    }

    /**
     * Implemented by whatever FragmentHelper.getProvisionHostToAndroid returns; when it is null,
     * the result is still shown to the user but no host is notified.
     */
    public interface Host {
        void provisionCardToAndroid();

        void provisionToAndroidSuccess();
    }

}
