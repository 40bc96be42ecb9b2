package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

/** A loyalty program of the bank. */
public class LoyaltySettings extends JsonModel {

    public LoyaltySettings(JSONObject json) {
        super(json);
    }

    public long getLoyaltyId() {
        return json.optLong("loyaltyId");
    }

    /** The program has an info page (LoyaltyInfoFragment). */
    public boolean isAvailablePageInfo() {
        return json.optBoolean("availablePageInfo");
    }
}
