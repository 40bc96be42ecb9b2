/*
 * Reads an account's fields from its JSON and builds its props text through the inherited details
 * helper, adding bank info looked up by bankId. Limits are created with a back reference to this
 * account and pass it on to each of their cards, so cards reached this way know their account.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.ui.fragment.AccountPropsFragment;

public class Account extends Product implements Parcelable, AccountPropsFragment.DetailInterface {

    /**
     * The parcel carries only the JSON, and the back references are rebuilt each time getLimits
     * runs.
     */
    public static final Creator<Account> CREATOR = creator(Account::new, Account[]::new);

    public Account(JSONObject json) {
        super(json);
    }

    public String getName() {
        return str("name");
    }

    public String getNumber() {
        return str("number");
    }

    public Currency getCurrency() {
        return Currency.from(str("currency"));
    }

    public Double getBalance() {
        return dbl("balance");
    }

    public String getOwner() {
        return str("owner");
    }

    public String getOpenDate() {
        return str("openDate");
    }

    public long getBankId() {
        // A missing bankId gives 0.
        return json.optLong("bankId");
    }

    public String getQrCode() {
        return str("qrCode");
    }

    public List<Limit> getLimits() {
        List<Limit> limits = list("limits", j -> new Limit(j, this));
        // A missing limits array gives an empty list, so callers never get null here.
        return limits == null ? new ArrayList<>() : limits;
    }

    @Override
    public String getDetails(Context context) {
        // BanksHelper.getBankInfo returns null for an unknown bank id, and that null is passed on
        // as is.
        return details(context, getNumber(), getCurrency(), R.string.account_props_recipient, getOwner(),
                BanksHelper.getBankInfo(getBankId()));
    }

    public static class Limit extends JsonModel {

        private final Account account;

        Limit(JSONObject json, Account account) {
            super(json);
            this.account = account;
        }

        public List<Card> getCards() {
            // Each card keeps the owning account that getLimits handed to this limit.
            List<Card> cards = list("cards", j -> new Card(j, account));
            return cards == null ? new ArrayList<>() : cards;
        }
    }
}
