/*
 * Wraps the accounts response JSON and builds a fresh Account for each entry of its accounts array
 * on every call. Returns null if the array is missing.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import org.json.JSONObject;

import java.util.List;

public class AccountsInfo extends JsonModel implements Parcelable {

    public static final Creator<AccountsInfo> CREATOR = creator(AccountsInfo::new, AccountsInfo[]::new);

    public AccountsInfo(JSONObject json) {
        super(json);
    }

    public List<Account> getAccounts() {
        return list("accounts", Account::new);
    }
}
