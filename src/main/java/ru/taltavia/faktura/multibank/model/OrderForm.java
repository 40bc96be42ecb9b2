/*
 * Reads a payment form's sum, parties, purpose and read-only flags from JSON. It also builds an
 * optional commission object that carries amounts and their currencies.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

public class OrderForm extends JsonModel {

    public OrderForm(JSONObject json) {
        super(json);
    }

    public Double getSum() {
        return dbl("sum");
    }

    public String getSumS() {
        return str("sumS");
    }

    /**
     * Defaults to false when absent, so the sum stays editable unless the JSON says otherwise.
     */
    public boolean isReadOnlySum() {
        return json.optBoolean("readOnlySum");
    }

    public String getToTSCName() {
        return str("toTSCName");
    }

    public String getToName() {
        return str("toName");
    }

    public String getFrom() {
        return str("from");
    }

    public String getPurpose() {
        return str("purpose");
    }

    public boolean isReadOnlyPurpose() {
        return json.optBoolean("readOnlyPurpose");
    }

    public Commission getCommission() {
        JSONObject commission = json.optJSONObject("commission");
        // No commission object in the JSON gives null, so callers must handle a form without
        // commission data.
        return commission == null ? null : new Commission(commission);
    }

    public static class Commission extends JsonModel {

        public Commission(JSONObject json) {
            super(json);
        }

        public boolean isFilled() {
            return json.optBoolean("filled");
        }

        public double getCommissionAmount() {
            // The default of 0 applies when the amount is missing or not numeric.
            return json.optDouble("commissionAmount", 0);
        }

        public Currency getCommissionCurrency() {
            return Currency.from(str("commissionCurrency"));
        }

        public double getTotalAmount() {
            // The total falls back to 0 in the same way as the commission amount.
            return json.optDouble("totalAmount", 0);
        }

        public Currency getTotalCurrency() {
            return Currency.from(str("totalCurrency"));
        }
    }
}
