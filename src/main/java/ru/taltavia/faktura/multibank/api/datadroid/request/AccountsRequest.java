/*
 * Posts to the products endpoint and wraps the checked JSON reply in an AccountsInfo. The result
 * is stored in the bundle under PRODUCT_RESPONSE.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.AccountsInfo;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class AccountsRequest extends Request {

    /**
     * Public bundle key under which the parsed AccountsInfo is stored.
     */
    public static final String PRODUCT_RESPONSE = "com.ftc.faktura.extra.productResponse";

    public AccountsRequest() {
        super("json/products", NetworkConnection.Method.POST);
    }

    private AccountsRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException {
        Bundle bundle = new Bundle();
        // The whole reply object, not a nested field, is handed to AccountsInfo. If processErrors
        // throws, no bundle is returned.
        bundle.putParcelable(PRODUCT_RESPONSE, new AccountsInfo(ErrorHandler.processErrors(response, this, true)));
        return bundle;
    }

    /**
     * Parcel creator that restores the request through Request's parcel constructor.
     */
    public static final Parcelable.Creator<AccountsRequest> CREATOR = new Parcelable.Creator<AccountsRequest>() {
        @Override
        public AccountsRequest createFromParcel(Parcel in) {
            return new AccountsRequest(in);
        }

        @Override
        public AccountsRequest[] newArray(int size) {
            return new AccountsRequest[size];
        }
    };
}
