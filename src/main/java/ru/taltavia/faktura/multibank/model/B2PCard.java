package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import org.json.JSONObject;

/** A card added through the bank's add-card page (answer of json/addCard). */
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

    /** The card is not saved at the bank; it serves one inner transfer only. */
    public boolean cardForOnlyInnerTransfer() {
        return json.optBoolean("cardForOnlyInnerTransfer");
    }
}
