/*
 * Keeps the last fetched list of payment templates in a static cache and filters it by order type.
 * TemplatesRequest parses the templates response, replaces the cache and returns the same
 * templates in a Bundle. Until a parse succeeds, the cache is empty and the filter returns an
 * empty list.
 */
package ru.taltavia.faktura.multibank.datamanager;

import android.os.Bundle;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.Template;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public final class TemplatesHelper {

    /**
     * volatile, so a list published by the parser on one thread is seen by readers on other
     * threads. The list itself is never changed, only replaced whole.
     */
    private static volatile List<Template> cache = Collections.emptyList();

    private TemplatesHelper() {
    }

    /**
     * Returns an empty list when activity or type is null; the activity takes part only in that
     * check.
     */
    public static List<Template> filerByOrderTypeFromCache(FragmentActivity activity, Order.Type type) {
        List<Template> templates = new ArrayList<>();
        if (activity != null && type != null) {
            for (Template template : cache) {
                if (template.getOrderFormType() == type) {
                    templates.add(template);
                }
            }
        }
        return templates;
    }

    /**
     * Any code equal to a CategoryType constant name maps to SERVICE_PAYMENT, while a null or
     * unknown code gives null.
     */
    public static Order.Type mapCategoryToOrderType(String categoryCode) {
        for (CategoryType type : CategoryType.values()) {
            if (type.name().equals(categoryCode)) {
                return Order.Type.SERVICE_PAYMENT;
            }
        }
        return null;
    }

    public static class TemplatesRequest extends Request {

        public static final String URL = "json/templates";

        public TemplatesRequest() {
            super(URL);
        }

        @Override
        public Bundle parse(String response) throws JSONException, CustomRequestException {
            // The response goes through ErrorHandler.processErrors before the templates array is
            // read. A missing array or a non-object entry throws JSONException.
            JSONArray array = ErrorHandler.processErrors(response, this, true).getJSONArray("templates");
            ArrayList<Template> templates = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                templates.add(new Template(json));
            }
            // The cache is replaced only after every template has been built, so an exception
            // partway through leaves the previous cache in place.
            cache = Collections.unmodifiableList(templates);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("saved_bundle_data", templates);
            return bundle;
        }

        /**
         * Rebuilds the request from a parcel through the superclass parcel constructor.
         */
        public static final Creator<TemplatesRequest> CREATOR = new Creator<TemplatesRequest>() {
            public TemplatesRequest createFromParcel(Parcel source) {
                return new TemplatesRequest(source);
            }

            public TemplatesRequest[] newArray(int size) {
                return new TemplatesRequest[size];
            }
        };

        private TemplatesRequest(Parcel parcel) {
            super(parcel);
        }
    }
}
