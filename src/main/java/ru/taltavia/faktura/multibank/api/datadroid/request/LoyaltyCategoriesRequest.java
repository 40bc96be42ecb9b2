/*
 * Sends a card id, by default with GET to the categories endpoint. Subclasses can use their own
 * url and method through the protected constructor. The reply is checked by ErrorHandler, and
 * loyaltyCategories is parsed into a LoyaltyCategories object.
 */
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

/** The loyalty categories of a card, put under the request's url. */
public class LoyaltyCategoriesRequest extends Request {

    public static final String URL = "json/loyaltyCategories";

    public LoyaltyCategoriesRequest(String cardId) {
        this(URL, NetworkConnection.Method.GET, cardId);
    }

    /**
     * Subclasses reuse parse through this constructor. The url given here is also the key of the
     * result in the bundle.
     */
    protected LoyaltyCategoriesRequest(String url, NetworkConnection.Method method, String cardId) {
        super(url, method);
        appendParameter("cardId", cardId);
    }

    protected LoyaltyCategoriesRequest(Parcel in) {
        super(in);
    }

    @Override
    public Bundle parse(String response) throws JSONException, CustomRequestException, DataException {
        JSONObject json = ErrorHandler.processErrors(response, this, true);
        Bundle bundle = new Bundle();
        // getJSONObject throws JSONException if loyaltyCategories is absent from a successful
        // reply.
        bundle.putParcelable(getUrl(), new LoyaltyCategories(json.getJSONObject("loyaltyCategories")));
        return bundle;
    }

    /**
     * This creator always rebuilds the base class. ActivateLoyaltyCategoryRequest declares its own
     * creator so its own type comes back from a parcel.
     */
    public static final Parcelable.Creator<LoyaltyCategoriesRequest> CREATOR = new Parcelable.Creator<LoyaltyCategoriesRequest>() {
        public LoyaltyCategoriesRequest createFromParcel(Parcel parcel) {
            return new LoyaltyCategoriesRequest(parcel);
        }

        public LoyaltyCategoriesRequest[] newArray(int size) {
            return new LoyaltyCategoriesRequest[size];
        }
    };
}
