/*
 * Posts a push message id to the acceptedPushMessage endpoint. It returns an empty bundle once the
 * server reports success. A nonzero result is thrown as CustomRequestException by ErrorHandler.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class AcceptedPushMessage extends Request {

    public static final String URL = "json/acceptedPushMessage";

    public AcceptedPushMessage(String messageId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("messageId", messageId);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // The returned JSON is discarded; only the result check matters here.
        ErrorHandler.processErrors(response, this, true);
        return new Bundle();
    }

    /**
     * Rebuilds the request from a parcel through the private constructor, which leaves all reading
     * to Request's parcel constructor.
     */
    public static final Creator<AcceptedPushMessage> CREATOR = new Creator<AcceptedPushMessage>() {
        public AcceptedPushMessage createFromParcel(Parcel source) {
            return new AcceptedPushMessage(source);
        }

        public AcceptedPushMessage[] newArray(int size) {
            return new AcceptedPushMessage[size];
        }
    };

    private AcceptedPushMessage(Parcel parcel) {
        super(parcel);
    }
}
