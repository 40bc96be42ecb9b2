/*
 * Posts card params, rnd and a write-off flag to the addCard endpoint. It returns the added card
 * as a B2PCard, stored under the endpoint path as the bundle key.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class AddOtherCardRequest extends Request {

    /**
     * Also serves as the key of the result in the bundle.
     */
    private static final String URL = "json/addCard";

    public AddOtherCardRequest(String params, String rnd, boolean isWriteOff) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("params", params);
        appendParameter("rnd", rnd);
        // The flag is sent as the text true or false.
        appendParameter("writeOff", String.valueOf(isWriteOff));
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        JSONObject json = ErrorHandler.processErrors(response, this, true);
        Bundle bundle = new Bundle();
        // optJSONObject gives null when card is absent, so null is passed to B2PCard instead of an
        // exception being thrown here.
        bundle.putParcelable(URL, new B2PCard(json.optJSONObject("card")));
        return bundle;
    }

    private AddOtherCardRequest(Parcel in) {
        super(in);
    }

    /**
     * Parcel creator that restores the request through Request's parcel constructor.
     */
    public static final Parcelable.Creator<AddOtherCardRequest> CREATOR = new Parcelable.Creator<AddOtherCardRequest>() {
        @Override
        public AddOtherCardRequest createFromParcel(Parcel source) {
            return new AddOtherCardRequest(source);
        }

        @Override
        public AddOtherCardRequest[] newArray(int size) {
            return new AddOtherCardRequest[size];
        }
    };
}
