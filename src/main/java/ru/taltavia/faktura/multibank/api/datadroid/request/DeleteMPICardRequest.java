/*
 * Posts a card id to the deleteMPICard endpoint and returns an empty bundle when the server
 * reports success.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class DeleteMPICardRequest extends Request {

    public DeleteMPICardRequest(String cardId) {
        super("json/deleteMPICard", NetworkConnection.Method.POST);
        // The server parameter is named id, not cardId.
        appendParameter("id", cardId);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        // Only the result code is checked. A nonzero code throws CustomRequestException, and no
        // bundle is returned.
        ErrorHandler.processErrors(response, this, true);
        return new Bundle();
    }

    private DeleteMPICardRequest(Parcel in) {
        super(in);
    }

    /**
     * Restores the request from a parcel through Request's parcel constructor.
     */
    public static final Parcelable.Creator<DeleteMPICardRequest> CREATOR = new Parcelable.Creator<DeleteMPICardRequest>() {
        @Override
        public DeleteMPICardRequest createFromParcel(Parcel source) {
            return new DeleteMPICardRequest(source);
        }

        @Override
        public DeleteMPICardRequest[] newArray(int size) {
            return new DeleteMPICardRequest[size];
        }
    };
}
