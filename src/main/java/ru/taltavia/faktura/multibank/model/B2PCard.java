/*
 * Read-only view of a card's JSON that gives its id, masked number and the
 * cardForOnlyInnerTransfer flag, which reads false when absent. It is parcelled as JSON.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import org.json.JSONObject;

public class B2PCard extends JsonModel implements Parcelable {

    public static final Creator<B2PCard> CREATOR = creator(B2PCard::new, B2PCard[]::new);

    public B2PCard(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public String getPanMask() {
        return str("panMask");
    }

    public boolean cardForOnlyInnerTransfer() {
        return json.optBoolean("cardForOnlyInnerTransfer");
    }
}
