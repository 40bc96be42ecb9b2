// The Tap and Pay stand-in's device wallet, kept in the app's preferences "tap_and_pay_wallet". A pushed
// token is "tsp-lastDigits" (active, 5); createWallet and pushTokenize give the activity RESULT_OK.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

class DeviceWallet implements TapAndPay {

    private final List<DataChangedListener> listeners = new CopyOnWriteArrayList<>();

    public void registerDataChangedListener(GoogleApiClient client, DataChangedListener listener) {
        listeners.add(listener);
    }

    public PendingResult<GetTokenStatusResult> getTokenStatus(GoogleApiClient client, int tokenServiceProvider, String issuerTokenId) {
        // Ignores tokenServiceProvider and only checks the stored token ids, whereas the real API
        // asks Google Pay for the token's state.
        return new Answer<>(client, tokens(client).contains(issuerTokenId) ? issuerTokenId : null, 15003, "Token not found");
    }

    public PendingResult<GetActiveWalletIdResult> getActiveWalletId(GoogleApiClient client) {
        return new Answer<>(client, prefs(client).getString("wallet_id", null), 15002, "No active wallet");
    }

    /**
     * Shows no screen: it makes a wallet id if none is stored and later reports RESULT_OK, where
     * the real API runs Google Pay's own flow for the user.
     */
    public void createWallet(GoogleApiClient client, Activity activity, int requestCode) {
        kept(client, "wallet_id", "wallet-");
        finish(activity, requestCode, new Intent());
    }

    public PendingResult<GetStableHardwareIdResult> getStableHardwareId(GoogleApiClient client) {
        return new Answer<>(client, kept(client, "hardware_id", ""), 0, null);
    }

    /**
     * Stores the token instead of starting Google Pay's tokenization screen. Pushing the same
     * provider and last digits twice gives one token id.
     */
    public void pushTokenize(GoogleApiClient client, Activity activity, PushTokenizeRequest request, int requestCode) {
        kept(client, "wallet_id", "wallet-");
        String tokenId = request.getTokenServiceProvider() + "-" + request.getLastDigits();
        Set<String> tokens = new HashSet<>(tokens(client));
        tokens.add(tokenId);
        prefs(client).edit().putStringSet("tokens", tokens).apply();
        finish(activity, requestCode, new Intent().putExtra("extra_issuer_token_id", tokenId));
    }

    private static SharedPreferences prefs(GoogleApiClient client) {
        return client.getContext().getSharedPreferences("tap_and_pay_wallet", 0);
    }

    private static Set<String> tokens(GoogleApiClient client) {
        return prefs(client).getStringSet("tokens", new HashSet<>());
    }

    private static String kept(GoogleApiClient client, String key, String prefix) {
        if (!prefs(client).contains(key)) {
            prefs(client).edit().putString(key, prefix + UUID.randomUUID().toString().replace("-", "")).apply();
        }
        return prefs(client).getString(key, null);
    }

    private void finish(Activity activity, int requestCode, Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // Calls the activity's onActivityResult by reflection on the main looper, then
                // each listener. The real API delivers the result through the activity's own
                // result flow.
                var onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            listeners.forEach(DataChangedListener::onDataChanged);
        });
    }

    // Its own (ready) result: status 17 for a disconnected client, missingCode for a missing value.
    private static final class Answer<R extends Result> extends PendingResult<R>
            implements GetTokenStatusResult, GetActiveWalletIdResult, GetStableHardwareIdResult {

        private final String value;
        private final Status status;

        Answer(GoogleApiClient client, String value, int missingCode, String missingMessage) {
            this.value = client.isConnected() ? value : null;
            status = !client.isConnected() ? new Status(17, "API not connected")
                    : value == null ? new Status(missingCode, missingMessage) : new Status(0, null);
        }

        @SuppressWarnings("unchecked")
        public R await() { return (R) this; }

        public Status getStatus() { return status; }

        public TokenStatus getTokenStatus() { return value == null ? null : new TokenStatus(5); }

        public String getActiveWalletId() { return value; }

        public String getStableHardwareId() { return value; }
    }
}
