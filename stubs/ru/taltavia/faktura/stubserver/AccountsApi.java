/*
 * Stand-in for the bank's accounts service (part of the stub bank server): the user's accounts
 * and cards with their balances, kept in data/accounts.json's in-memory copy, and the debit that
 * payments and transfers use.
 *
 * JSON shapes (data/accounts.json; model classes read the same keys):
 *   {"accounts": [Account], "operations": [Operation]}
 *   Account   {"productType": 1, "number", "name", "currency": "RUB", "balance": 50000.0, "owner",
 *              "openDate", "bankId" (id in res/raw/banks.json), "qrCode", "limits": [{"cards": [Card]}]}
 *   Card      {"id", "name", "last4Pan", "type": "VISA" | "MASTERCARD" | "DEFAULT",
 *              "loyaltyId" (0 = no loyalty), "canAddToAndroidPay", "androidPayTokens": ["token id"]}
 *   Operation {"id": "op1", "date": "dd.MM.yyyy HH:mm", "accountNumber", "amount", "currency", "description"}
 *   json/products answers {"result": 0, "message": "", "accounts": [Account]}.
 *   debit(server, account number or card id, amount, description) records and returns an Operation,
 *   or answers BankServer.error(2, ...) (a non-zero "result") for an unknown account or short money.
 */
package ru.taltavia.faktura.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AccountsApi {

    private AccountsApi() {
    }

    static void register(BankServer server) {
        server.json("json/products", body -> BankServer.ok().put("accounts", server.data("accounts").getJSONArray("accounts")));
    }

    public static JSONObject findAccount(BankServer server, String numberOrCardId) {
        JSONArray accounts = server.data("accounts").optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account.optString("number").equals(numberOrCardId)) {
                return account;
            }
            JSONArray limits = account.optJSONArray("limits");
            for (int l = 0; limits != null && l < limits.length(); l++) {
                JSONArray cards = limits.optJSONObject(l).optJSONArray("cards");
                for (int c = 0; cards != null && c < cards.length(); c++) {
                    if (cards.optJSONObject(c).optString("id").equals(numberOrCardId)) {
                        return account;
                    }
                }
            }
        }
        return null;
    }

    public static JSONObject debit(BankServer server, String accountNumber, double amount, String description)
            throws JSONException {
        JSONObject account = findAccount(server, accountNumber);
        if (account == null) {
            return BankServer.error(2, "Счёт не найден");
        }
        double balance = account.optDouble("balance", 0);
        if (!(amount > 0) || amount > balance) {
            return BankServer.error(2, "Недостаточно средств на счёте");
        }
        account.put("balance", Math.round((balance - amount) * 100) / 100.0);
        JSONObject state = server.data("accounts");
        JSONArray operations = state.optJSONArray("operations");
        if (operations == null) {
            operations = new JSONArray();
            state.put("operations", operations);
        }
        JSONObject operation = new JSONObject()
                .put("id", "op" + (operations.length() + 1))
                .put("date", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date()))
                .put("accountNumber", account.optString("number"))
                .put("amount", amount)
                .put("currency", account.optString("currency"))
                .put("description", description);
        operations.put(operation);
        return operation;
    }
}
