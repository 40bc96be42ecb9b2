// Stand-in for com.google.android.gms.tapandpay.issuer.TokenStatus of the legacy Tap and Pay API
// (on no registry): the state of one token.
package com.google.android.gms.tapandpay.issuer;

public class TokenStatus {

    private final int tokenState;

    public TokenStatus(int tokenState) {
        this.tokenState = tokenState;
    }

    public int getTokenState() {
        return tokenState;
    }
}
