/*
 * Posts a card, wallet and hardware id to the cardTokenizationData endpoint. It returns the
 * tokenization data stored under the URL key. Server error codes are turned into exceptions by
 * ErrorHandler before anything is read.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.tapandpay.CardTokenizationData;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class CardTokenizationDataRequest extends Request {

    public static final String URL = "json/cardTokenizationData";

    public CardTokenizationDataRequest(String cardId, String walletId, String hardwareId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("cardId", cardId);
        appendParameter("walletId", walletId);
        appendParameter("hardwareId", hardwareId);
    }

    private CardTokenizationDataRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
        JSONObject json = ErrorHandler.processErrors(response, this, true);
        Bundle bundle = new Bundle();
        // Unlike optJSONObject, getJSONObject throws JSONException out of parse when
        // tokenizationData is missing from a successful reply. The value is stored with
        // putSerializable, so a reader must fetch it with getSerializable.
        bundle.putSerializable(URL, new CardTokenizationData(json.getJSONObject("tokenizationData")));
        return bundle;
    }

    /**
     * Parcel creator that restores the request through Request's parcel constructor.
     */
    public static final Parcelable.Creator<CardTokenizationDataRequest> CREATOR = new Parcelable.Creator<CardTokenizationDataRequest>() {
        public CardTokenizationDataRequest createFromParcel(Parcel parcel) {
            return new CardTokenizationDataRequest(parcel);
        }

        public CardTokenizationDataRequest[] newArray(int size) {
            return new CardTokenizationDataRequest[size];
        }
    };
}
