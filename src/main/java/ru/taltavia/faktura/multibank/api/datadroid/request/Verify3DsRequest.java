/*
 * Sends the verification step of a 3-D Secure check, then hands the server response to the request
 * being verified so that the wrapped request produces the final result. Extra parameters are
 * appended at construction, and the wrapped request travels with this one through Parcel
 * serialization.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONException;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

/**
 * Запрос к серверу для подтверждения операции
 */
public class Verify3DsRequest extends Request {

    private static final String CARD_ERROR_TEXT = "\"result\":-101,\"message\":\"Операция не выполнена. выберите другую карту\"";
    private static final String CARD_SUCCESS_TEXT = "\"result\":0";
    private static final String CARD_TRANSFER_SUCCESS = "Успешный перевод с карты на карты";
    private static final String CARD_TRANSFER_ERROR = "Ошибка при переводе с карты на карты";

    public static final String URL = "json/3dsVerify";
    private Request verifiedRequest;

    /**
     * Create a new request to pass SCA (3D-S)
     *
     * @param request    prepared verified request
     * @param parameters additional parameters for verifying
     */
    public Verify3DsRequest(Request request, Map<String, String> parameters) {
        super(URL, NetworkConnection.Method.POST);
        this.verifiedRequest = request;
        // A null map adds no parameters.
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                appendParameter(key, parameters.get(key));
            }
        }
    }

    @Override
    public Bundle parse(String responseString) throws JSONException, CustomRequestException, DataException {
        // Without a wrapped request there is nothing to parse, and the result is null.
        if (verifiedRequest != null) {
            // The verification code is set to "0" before delegation, and the response is then
            // scanned for the card-transfer markers.
            setVerificationCode("0");
            lookingForErrorMirCardTransfer(responseString);
            return verifiedRequest.parse(responseString);
        }
        return null;
    }

    /**
     * Logs a non-fatal Crashlytics report. The error fragment is checked first, so a response
     * containing both fragments is reported as an error, and a null response logs nothing.
     */
    private void lookingForErrorMirCardTransfer(String data) {
        if (data != null && data.contains(CARD_ERROR_TEXT)) {
            Crashlytics.logException(new RuntimeException(CARD_TRANSFER_ERROR));
        } else if (data != null && data.contains(CARD_SUCCESS_TEXT)) {
            Crashlytics.logException(new RuntimeException(CARD_TRANSFER_SUCCESS));
        }

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The wrapped request is written after the superclass state, the same order in which the
        // Parcel constructor reads it back.
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(verifiedRequest, i);
    }

    public static final Parcelable.Creator<Verify3DsRequest> CREATOR = new Parcelable.Creator<Verify3DsRequest>() {
        public Verify3DsRequest createFromParcel(Parcel parcel) {
            return new Verify3DsRequest(parcel);
        }

        public Verify3DsRequest[] newArray(int size) {
            return new Verify3DsRequest[size];
        }
    };

    private Verify3DsRequest(Parcel parcel) {
        super(parcel);
        // Read with Request's class loader; a null written on the other side comes back as null.
        verifiedRequest = parcel.readParcelable(Request.class.getClassLoader());
    }
}
