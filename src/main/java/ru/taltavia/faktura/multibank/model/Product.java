/*
 * Shared base for JSON-backed products, holding the product type code. It also provides a helper
 * that formats account or recipient requisites into labelled text lines.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;

public abstract class Product extends JsonModel {

    protected Product(JSONObject json) {
        super(json);
    }

    public int getProductType() {
        return json.optInt("productType");
    }

    /**
     * Writes one labelled line for each non-empty value in a fixed order: number, currency, owner,
     * then the bank fields if a bank is given. With only a number and a currency present, the
     * result is two lines.
     */
    static String details(Context c, String number, Currency currency, int ownerLabel, String owner, BankDetails bank) {
        StringBuilder sb = new StringBuilder();
        line(c, sb, R.string.account_props_number, number);
        // A null currency turns into a null value, so line() skips it.
        line(c, sb, R.string.account_props_currency, currency == null ? null : currency.toString());
        line(c, sb, ownerLabel, owner);
        if (bank != null) {
            line(c, sb, R.string.account_props_bank, bank.getFullName());
            line(c, sb, R.string.account_props_bic, bank.getBic());
            line(c, sb, R.string.account_props_ks, bank.getCorrAcc());
            line(c, sb, R.string.account_props_inn, bank.getInn());
            line(c, sb, R.string.account_props_kpp, bank.getKpp());
        }
        // trim drops the newline after the last line. The result is empty when every value is
        // empty.
        return sb.toString().trim();
    }

    private static void line(Context c, StringBuilder sb, int label, String value) {
        // Empty and null values produce no line at all, so no label is shown without a value.
        if (!TextUtils.isEmpty(value)) {
            sb.append(c.getString(label)).append(": ").append(value).append('\n');
        }
    }
}
