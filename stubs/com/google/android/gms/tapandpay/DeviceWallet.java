// Part of the Tap and Pay stand-in (see TapAndPay): plays the device's Google Pay wallet.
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

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the active wallet id, the stable hardware id and the tokens that pushTokenize added in the
 * client's app preferences ("tap_and_pay_wallet"). A pushed card's token id is "tsp-lastDigits"
 * (e.g. "4-1234"); its state is active (5), and an unknown token answers status 15003 (not found).
 * createWallet and pushTokenize give the activity RESULT_OK (the new token id in the extra
 * "extra_issuer_token_id") and tell the data-changed listeners, on the main thread.
 */
class DeviceWallet implements TapAndPay {

    private static final String PREFS = "tap_and_pay_wallet";
    private static final String WALLET = "wallet_id";
    private static final String HARDWARE = "hardware_id";
    private static final String TOKENS = "tokens";
    private static final int TOKEN_STATE_ACTIVE = 5;
    private static final int API_NOT_CONNECTED = 17;
    private static final int NO_ACTIVE_WALLET = 15002;
    private static final int TOKEN_NOT_FOUND = 15003;

    private final List<DataChangedListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void registerDataChangedListener(GoogleApiClient client, DataChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public PendingResult<GetTokenStatusResult> getTokenStatus(GoogleApiClient client, int tokenServiceProvider,
                                                              String issuerTokenId) {
        Status status = check(client);
        boolean known = status.isSuccess() && prefs(client).getStringSet(TOKENS, new HashSet<>())
                .contains(issuerTokenId);
        final Status result = status.isSuccess() && !known ? new Status(TOKEN_NOT_FOUND, "Token not found") : status;
        final TokenStatus tokenStatus = known ? new TokenStatus(TOKEN_STATE_ACTIVE) : null;
        return done(new GetTokenStatusResult() {
            @Override
            public TokenStatus getTokenStatus() {
                return tokenStatus;
            }

            @Override
            public Status getStatus() {
                return result;
            }
        });
    }

    @Override
    public PendingResult<GetActiveWalletIdResult> getActiveWalletId(GoogleApiClient client) {
        Status status = check(client);
        final String walletId = status.isSuccess() ? prefs(client).getString(WALLET, null) : null;
        final Status result = status.isSuccess() && walletId == null
                ? new Status(NO_ACTIVE_WALLET, "No active wallet") : status;
        return done(new GetActiveWalletIdResult() {
            @Override
            public String getActiveWalletId() {
                return walletId;
            }

            @Override
            public Status getStatus() {
                return result;
            }
        });
    }

    @Override
    public void createWallet(GoogleApiClient client, Activity activity, int requestCode) {
        ensureWallet(client);
        finish(activity, requestCode, new Intent());
    }

    @Override
    public PendingResult<GetStableHardwareIdResult> getStableHardwareId(GoogleApiClient client) {
        final Status status = check(client);
        String id = null;
        if (status.isSuccess()) {
            SharedPreferences prefs = prefs(client);
            id = prefs.getString(HARDWARE, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(HARDWARE, id).apply();
            }
        }
        final String hardwareId = id;
        return done(new GetStableHardwareIdResult() {
            @Override
            public String getStableHardwareId() {
                return hardwareId;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    @Override
    public void pushTokenize(GoogleApiClient client, Activity activity, PushTokenizeRequest request,
                             int requestCode) {
        ensureWallet(client);
        String tokenId = request.getTokenServiceProvider() + "-" + request.getLastDigits();
        SharedPreferences prefs = prefs(client);
        Set<String> tokens = new HashSet<>(prefs.getStringSet(TOKENS, new HashSet<>()));
        tokens.add(tokenId);
        prefs.edit().putStringSet(TOKENS, tokens).apply();
        finish(activity, requestCode, new Intent().putExtra("extra_issuer_token_id", tokenId));
    }

    /** The active wallet, created if there is none yet. */
    private static void ensureWallet(GoogleApiClient client) {
        SharedPreferences prefs = prefs(client);
        if (prefs.getString(WALLET, null) == null) {
            prefs.edit().putString(WALLET, "wallet-" + UUID.randomUUID()).apply();
        }
    }

    private static Status check(GoogleApiClient client) {
        return client.isConnected() ? new Status(0) : new Status(API_NOT_CONNECTED, "API not connected");
    }

    private static SharedPreferences prefs(GoogleApiClient client) {
        return client.getContext().getSharedPreferences(PREFS, 0);
    }

    private static <R extends Result> PendingResult<R> done(final R result) {
        return new PendingResult<R>() {
            @Override
            public R await() {
                return result;
            }
        };
    }

    /** Like the Google Pay screen closing: RESULT_OK to the activity, then the change to the listeners. */
    private void finish(final Activity activity, final int requestCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult",
                        int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            for (DataChangedListener listener : listeners) {
                listener.onDataChanged();
            }
        });
    }
}
