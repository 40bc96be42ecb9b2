/*
 * Obtains a push registration id when constructed and posts it to changePushId. After a successful
 * reply, the same id is stored locally through FcmRegisterHelper.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class ChangePushId extends Request {

    public static final String URL = "json/changePushId";
    private static final String PUSH_ID = "pushId";

    /**
     * Construction itself calls FcmRegisterHelper.register. That call can throw
     * ConnectionException, so creating the request may fail before anything is sent.
     */
    public ChangePushId() throws ConnectionException {
        super(URL, NetworkConnection.Method.POST);
        appendParameter(PUSH_ID, FcmRegisterHelper.register());
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        ErrorHandler.processErrors(response, this, true);
        // Storing happens only after processErrors passes, so an id rejected by the server is not
        // saved. The id is read back from the request's own parameters.
        FcmRegisterHelper.storeRegistrationId(getParameterValue(PUSH_ID));
        return new Bundle();
    }

    public static final Creator<ChangePushId> CREATOR = new Creator<ChangePushId>() {
        public ChangePushId createFromParcel(Parcel source) {
            return new ChangePushId(source);
        }

        public ChangePushId[] newArray(int size) {
            return new ChangePushId[size];
        }
    };

    private ChangePushId(Parcel parcel) {
        super(parcel);
    }
}
