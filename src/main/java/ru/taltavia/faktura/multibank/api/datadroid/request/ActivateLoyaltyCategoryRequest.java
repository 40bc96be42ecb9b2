package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.LoyaltyCategories;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class ActivateLoyaltyCategoryRequest extends Request {

    public static final String URL = "json/activateLoyaltyCategory";

    public ActivateLoyaltyCategoryRequest(long loyaltyId, String cardId, String categoryId) {
        super(URL, NetworkConnection.Method.POST);
        appendParameter("loyaltyId", String.valueOf(loyaltyId));
        appendParameter("cardId", cardId);
        appendParameter("categoryId", categoryId);
    }

    private ActivateLoyaltyCategoryRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
        JSONObject json = ErrorHandler.processErrors(response, this, true);
        Bundle bundle = new Bundle();
        bundle.putParcelable(URL, new LoyaltyCategories(json.getJSONObject("loyaltyCategories")));
        return bundle;
    }

    public static final Parcelable.Creator<ActivateLoyaltyCategoryRequest> CREATOR = new Parcelable.Creator<ActivateLoyaltyCategoryRequest>() {
        public ActivateLoyaltyCategoryRequest createFromParcel(Parcel parcel) {
            return new ActivateLoyaltyCategoryRequest(parcel);
        }

        public ActivateLoyaltyCategoryRequest[] newArray(int size) {
            return new ActivateLoyaltyCategoryRequest[size];
        }
    };
}
