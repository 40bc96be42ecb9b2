/*
 * Reads per-bank flags and loyalty settings from the settings JSON; missing flags read as false.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

import java.util.List;

public class BankSettings extends JsonModel {

    public BankSettings(JSONObject json) {
        super(json);
    }

    public boolean mayRegisterForNotifications() {
        return json.optBoolean("mayRegisterForNotifications");
    }

    public boolean isCrossServiceOfferEnabled() {
        return json.optBoolean("crossServiceOfferEnabled");
    }

    public LoyaltySettings getLoyaltySettingsById(long id) {
        // The list is rebuilt on every lookup and the first entry with a matching id wins. A
        // missing array or no match returns null.
        List<LoyaltySettings> all = list("loyaltySettings", LoyaltySettings::new);
        if (all != null) {
            for (LoyaltySettings ls : all) {
                if (ls.getLoyaltyId() == id) {
                    return ls;
                }
            }
        }
        return null;
    }
}
