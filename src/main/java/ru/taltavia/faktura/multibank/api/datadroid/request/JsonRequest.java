/*
 * Base for requests whose parameters live in one Gson JsonObject sent as the JSON body.
 * appendParameter and getParameterValue are redirected to that object. When parcelled, the object
 * is written after Request's own data.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public abstract class JsonRequest extends Request {

    protected static final Gson gson = new Gson();

    protected JsonObject requestObject = new JsonObject();

    protected JsonRequest(String url, NetworkConnection.Method method) {
        super(url, method);
    }

    protected JsonRequest(Parcel in) {
        super(in);
        // Reads in the same order writeToParcel writes: Request's fields first, then the JSON
        // string.
        requestObject = gson.fromJson(in.readString(), JsonObject.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(requestObject.toString());
    }

    @Override
    public void appendParameter(String key, String value) {
        requestObject.addProperty(key, value);
    }

    @Override
    public String getParameterValue(String name) {
        JsonElement element = requestObject.get(name);
        // Missing keys and JSON nulls both give null; numbers and booleans come back in their
        // string form.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    @Override
    public String getBody() {
        return requestObject.toString();
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }
}
