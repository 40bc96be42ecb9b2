/*
 * Card view over JSON with an optional owning account. The public constructor leaves the account
 * null, while the package-level constructor used by account limits sets it.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Card extends JsonModel implements Parcelable {

    public static final Creator<Card> CREATOR = creator(Card::new, Card[]::new);

    /**
     * The account is not written to the parcel, so a card rebuilt through CREATOR always has a
     * null account.
     */
    private final Account account;

    public Card(JSONObject json) {
        this(json, null);
    }

    Card(JSONObject json, Account account) {
        super(json);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getId() {
        return str("id");
    }

    public String getName() {
        return str("name");
    }

    public String getLast4Pan() {
        return str("last4Pan");
    }

    public CardType getType() {
        // An unknown or missing type falls back to CardType.DEFAULT.
        return CardType.from(str("type"));
    }

    public long getLoyaltyId() {
        return json.optLong("loyaltyId");
    }

    public boolean isCanAddToAndroidPay() {
        return json.optBoolean("canAddToAndroidPay");
    }

    public List<String> getAndroidPayTokens() {
        // Returns null when the key is absent and an empty list for an empty array. Each entry is
        // read as text through optString.
        JSONArray tokens = json.optJSONArray("androidPayTokens");
        if (tokens == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < tokens.length(); i++) {
            list.add(tokens.optString(i));
        }
        return list;
    }
}
