// Stand-in for the legacy Tap and Pay API's TokenStatus.
package com.google.android.gms.tapandpay.issuer;

public class TokenStatus {

    private final int tokenState;

    public TokenStatus(int tokenState) { this.tokenState = tokenState; }

    public int getTokenState() { return tokenState; }
}
