/*
 * Posts an error text to the logError endpoint and returns an empty bundle on success. A static
 * helper formats a push decryption failure into such a text.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class LogErrorRequest extends Request {

    public static final String URL = "json/logError";

    public LogErrorRequest(String error) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("error", error);
    }

    public static String getDecryptPushErrorStack(DataException exc) {
        // The text is a fixed prefix followed by the exception's full stack trace from
        // Log.getStackTraceString.
        return "push decrypt error: " + Log.getStackTraceString(exc);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // Only the result is checked. A nonzero code still throws, so a failed log call reaches
        // the listener like any other request error.
        ErrorHandler.processErrors(response, this, true);
        return new Bundle();
    }

    /**
     * Parcel creator that restores the request through Request's parcel constructor.
     */
    public static final Creator<LogErrorRequest> CREATOR = new Creator<LogErrorRequest>() {
        public LogErrorRequest createFromParcel(Parcel source) {
            return new LogErrorRequest(source);
        }

        public LogErrorRequest[] newArray(int size) {
            return new LogErrorRequest[size];
        }
    };

    private LogErrorRequest(Parcel parcel) {
        super(parcel);
    }
}
