/*
 * Reads a loan recipient's account, name, repayment balance fields and bank details from JSON. It
 * formats them through Product.details for the account requisites screen.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.AccountPropsFragment;

public class Recipient extends JsonModel implements AccountPropsFragment.DetailInterface {

    public Recipient(JSONObject json) {
        super(json);
    }

    public String getAccountNumber() {
        return str("accountNumber");
    }

    public Currency getAccountCurrency() {
        // Currency.from gets the raw string, which may be null if the key is absent.
        return Currency.from(str("accountCurrency"));
    }

    public String getName() {
        return str("name");
    }

    public String getRepayAccountBalanceAmount() {
        return str("repayAccountBalanceAmount");
    }

    public String getRepayAccountBalanceDate() {
        return str("repayAccountBalanceDate");
    }

    public String getRepayAccountBalanceMessage() {
        return str("repayAccountBalanceMessage");
    }

    public BankDetails getBankInfo() {
        JSONObject bank = json.optJSONObject("bankInfo");
        // No bankInfo object gives null, and Product.details then leaves out all bank lines.
        return bank == null ? null : new BankDetails(bank);
    }

    @Override
    public String getDetails(Context context) {
        return Product.details(context, getAccountNumber(), getAccountCurrency(), R.string.account_props_owner,
                getName(), getBankInfo());
    }
}
