// Stand-in for the legacy Tap and Pay API's UserAddress (nothing reads it back).
package com.google.android.gms.tapandpay.issuer;

public final class UserAddress {

    private UserAddress() {
    }

    public static Builder newBuilder() { return new Builder(); }

    /**
     * Every setter ignores its value, and build gives an empty address.
     */
    public static final class Builder {

        public Builder setName(String name) { return this; }

        public Builder setAddress1(String address1) { return this; }

        public Builder setAddress2(String address2) { return this; }

        public Builder setLocality(String locality) { return this; }

        public Builder setAdministrativeArea(String administrativeArea) { return this; }

        public Builder setCountryCode(String countryCode) { return this; }

        public Builder setPostalCode(String postalCode) { return this; }

        public Builder setPhoneNumber(String phoneNumber) { return this; }

        public UserAddress build() { return new UserAddress(); }
    }
}
