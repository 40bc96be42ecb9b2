/*
 * Reuses the loyalty categories request's parsing with its own url and POST. It adds the loyalty
 * and category ids to the card id parameter that the parent sets.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.network.impl.NetworkConnection;

/** Activates a category; the server answers the card's categories as they are then. */
public class ActivateLoyaltyCategoryRequest extends LoyaltyCategoriesRequest {

    public static final String URL = "json/activateLoyaltyCategory";

    /**
     * The parent keys its result by getUrl(), so this request's categories land under the
     * activateLoyaltyCategory url, not the plain categories url.
     */
    public ActivateLoyaltyCategoryRequest(long loyaltyId, String cardId, String categoryId) {
        super(URL, NetworkConnection.Method.POST, cardId);
        // The numeric loyalty id is sent as its decimal string; for example, 42 becomes "42".
        appendParameter("loyaltyId", String.valueOf(loyaltyId));
        appendParameter("categoryId", categoryId);
    }

    private ActivateLoyaltyCategoryRequest(Parcel in) {
        super(in);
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
