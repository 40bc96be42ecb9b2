// Stand-in for the legacy Tap and Pay API's PushTokenizeRequest: keeps only what names the token.
package com.google.android.gms.tapandpay.issuer;

public final class PushTokenizeRequest {

    private int tokenServiceProvider;
    private String lastDigits;

    private PushTokenizeRequest() {
    }

    public int getTokenServiceProvider() { return tokenServiceProvider; }

    public String getLastDigits() { return lastDigits; }

    public static final class Builder {

        private final PushTokenizeRequest request = new PushTokenizeRequest();

        /**
         * Drops the card data, network, display name and address. Only the provider and last
         * digits are kept, with no check that anything was set.
         */
        public Builder setOpaquePaymentCard(byte[] opaquePaymentCard) { return this; }

        public Builder setNetwork(int network) { return this; }

        public Builder setTokenServiceProvider(int tokenServiceProvider) {
            request.tokenServiceProvider = tokenServiceProvider;
            return this;
        }

        public Builder setDisplayName(String displayName) { return this; }

        public Builder setLastDigits(String lastDigits) {
            request.lastDigits = lastDigits;
            return this;
        }

        public Builder setUserAddress(UserAddress userAddress) { return this; }

        public PushTokenizeRequest build() { return request; }
    }
}
