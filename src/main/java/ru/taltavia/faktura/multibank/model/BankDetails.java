/*
 * Read-only accessors over one bank's details JSON from the banks resource. Each accessor returns
 * null for a missing or null key.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

public class BankDetails extends JsonModel {

    public BankDetails(JSONObject json) {
        super(json);
    }

    public String getFullName() {
        return str("fullName");
    }

    public String getBic() {
        return str("bic");
    }

    public String getCorrAcc() {
        return str("corrAcc");
    }

    public String getInn() {
        return str("inn");
    }

    public String getKpp() {
        return str("kpp");
    }
}
