/*
 * Builds a B2PCard from values held on the client by writing them into a fresh JSON object, so the
 * inherited getters and parcel support work unchanged.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

public class CardForInnerTransfer extends B2PCard {

    public static final Creator<CardForInnerTransfer> CREATOR = creator(CardForInnerTransfer::new, CardForInnerTransfer[]::new);

    public CardForInnerTransfer(String panMask, String params, String rnd, boolean isInner) {
        // Delegating first creates the empty JSON that the put calls then fill, and null arguments
        // are stored as JSON null.
        this(new JSONObject());
        put("panMask", panMask);
        put("params", params);
        put("rnd", rnd);
        put("cardForOnlyInnerTransfer", isInner);
    }

    private CardForInnerTransfer(JSONObject json) {
        super(json);
    }
}
