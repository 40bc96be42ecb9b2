/*
 * Base for models that keep their data as one JSONObject and read fields from it on demand.
 * Subclasses get null-aware readers, a put that stores null as JSON null, list building from
 * arrays and a Parcelable creator that sends the JSON as a string. The wrapped object is held by
 * reference, so writes through put show up in toJson.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.IntFunction;

public abstract class JsonModel {

    protected final JSONObject json;

    protected JsonModel(JSONObject json) {
        // A null argument becomes an empty object, so json is never null.
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObject toJson() {
        return json;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    /**
     * Subclasses supply their JSON constructor and array factory. A parcel string that fails to
     * parse becomes an IllegalStateException.
     */
    protected static <T> Parcelable.Creator<T> creator(Function<JSONObject, T> make, IntFunction<T[]> array) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                try {
                    return make.apply(new JSONObject(in.readString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public T[] newArray(int size) {
                return array.apply(size);
            }
        };
    }

    protected String str(String key) {
        // A missing key or JSON null gives null rather than the text null; any other value is
        // returned as text.
        return json.isNull(key) ? null : json.optString(key);
    }

    protected Double dbl(String key) {
        // A missing or null key gives null, and a value that is not a number gives NaN.
        return json.isNull(key) ? null : json.optDouble(key);
    }

    protected void put(String key, Object value) {
        try {
            // Storing JSONObject.NULL keeps the key present, and str and dbl later read it as
            // null. If put throws JSONException, for example on a non-finite number, it is
            // rethrown unchecked.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected <T> ArrayList<T> list(String key, Function<JSONObject, T> make) {
        JSONArray array = json.optJSONArray(key);
        // A missing array gives null, which some callers turn into an empty list.
        if (array == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // A non-object entry reaches make as null, and JsonModel subclasses then wrap an empty
            // object.
            list.add(make.apply(array.optJSONObject(i)));
        }
        return list;
    }

    protected static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
        try {
            // Null or unknown names give null instead of an exception, and matching is exact and
            // case-sensitive.
            return name == null ? null : Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
