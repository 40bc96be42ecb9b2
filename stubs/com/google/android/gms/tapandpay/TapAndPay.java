// Stand-in for the legacy issuer Tap and Pay API; its instance is the field TapAndPay.
package com.google.android.gms.tapandpay;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;

public interface TapAndPay {

    Api<Api.ApiOptions.NoOptions> TAP_AND_PAY_API = new Api<>();

    /**
     * Every call goes to a DeviceWallet that keeps its wallet in the app's preferences instead of
     * reaching Google Pay.
     */
    TapAndPay TapAndPay = new DeviceWallet();

    void registerDataChangedListener(GoogleApiClient client, DataChangedListener listener);

    PendingResult<GetTokenStatusResult> getTokenStatus(GoogleApiClient client, int tokenServiceProvider, String issuerTokenId);

    PendingResult<GetActiveWalletIdResult> getActiveWalletId(GoogleApiClient client);

    void createWallet(GoogleApiClient client, Activity activity, int requestCode);

    PendingResult<GetStableHardwareIdResult> getStableHardwareId(GoogleApiClient client);

    void pushTokenize(GoogleApiClient client, Activity activity, PushTokenizeRequest request, int requestCode);

    interface DataChangedListener {
        void onDataChanged();
    }

    interface GetTokenStatusResult extends Result {
        TokenStatus getTokenStatus();
    }

    interface GetActiveWalletIdResult extends Result {
        String getActiveWalletId();
    }

    interface GetStableHardwareIdResult extends Result {
        String getStableHardwareId();
    }
}
