/*
 * Holds the opaque payment bytes and the cardholder address parsed from a tokenization response.
 * The address is kept as a fixed-order string array, and getAddress rebuilds a Tap and Pay
 * UserAddress from it on each call.
 */
package ru.taltavia.faktura.multibank.api.tapandpay;

import android.util.Base64;

import com.google.android.gms.tapandpay.issuer.UserAddress;

import org.json.JSONObject;

import java.io.Serializable;

public class CardTokenizationData implements Serializable {

    private final byte[] opaquePaymentData;
    private final String[] address;

    public CardTokenizationData(JSONObject json) {
        // A missing opaquePaymentData key yields an empty string and therefore an empty byte
        // array.
        opaquePaymentData = Base64.decode(json.optString("opaquePaymentData"), Base64.DEFAULT);
        JSONObject a = json.optJSONObject("address");
        // An absent address object is replaced by an empty one, so every address field then reads
        // as an empty string.
        a = a == null ? new JSONObject() : a;
        address = new String[]{a.optString("name"), a.optString("address1"), a.optString("address2"),
                a.optString("locality"), a.optString("administrativeArea"), a.optString("countryCode"),
                a.optString("postalCode"), a.optString("phoneNumber")};
    }

    public byte[] getOpaquePaymentData() {
        return opaquePaymentData;
    }

    /**
     * The indexes follow the order fixed in the constructor, from 0 for the name through 7 for the
     * phone number.
     */
    public UserAddress getAddress() {
        return UserAddress.newBuilder()
                .setName(address[0])
                .setAddress1(address[1])
                .setAddress2(address[2])
                .setLocality(address[3])
                .setAdministrativeArea(address[4])
                .setCountryCode(address[5])
                .setPostalCode(address[6])
                .setPhoneNumber(address[7])
                .build();
    }
}
