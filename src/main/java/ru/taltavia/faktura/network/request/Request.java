/*
 * Base for a server call, holding its URL, HTTP method, ordered form parameters, listeners, a
 * confirmation message and an extra Bundle. Each subclass's parse turns the response text into a
 * Bundle. RequestService reads the URL, method and getBody to send the call, then calls parse and
 * verifyCode and reports to the listeners. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them. Listeners are not written, so a request rebuilt from a Parcel
 * starts with none.
 */
package ru.taltavia.faktura.network.request;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.utils.CoreApp;

public abstract class Request implements Parcelable {

    public static final String VERIFICATION_CODE = "verificationCode";

    private final String url;
    private final NetworkConnection.Method method;
    /**
     * LinkedHashMap keeps insertion order, so the encoded body, the parcel and equality all see
     * parameters in the order they were first appended. Appending an existing key replaces its
     * value but keeps its first position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final List<RequestListener> listeners = new ArrayList<>();
    private String confirmDialogMessage;
    private Bundle bundle = new Bundle();

    protected Request(String url) {
        this(url, NetworkConnection.Method.GET);
    }

    protected Request(String url, NetworkConnection.Method method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Reads back what writeToParcel wrote, in the same order: the URL, the method name, the
     * parameter count followed by that many key/value pairs, the confirmation message, then the
     * bundle.
     */
    protected Request(Parcel in) {
        url = in.readString();
        method = NetworkConnection.Method.valueOf(in.readString());
        // Counts down from the stored size, so a count of zero reads no pairs.
        for (int i = in.readInt(); i > 0; i--) {
            parameters.put(in.readString(), in.readString());
        }
        confirmDialogMessage = in.readString();
        // Uses the class loader of the runtime subclass to resolve any Parcelable values stored
        // inside the bundle.
        bundle = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(method.name());
        dest.writeInt(parameters.size());
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
        dest.writeString(confirmDialogMessage);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Turns the raw response text into the result Bundle. RequestService wraps a JSONException in
     * a DataException and replaces a null result with an empty Bundle. A CustomRequestException or
     * DataException thrown here passes through RequestService unwrapped to the matching listener
     * callback.
     */
    public abstract Bundle parse(String response) throws JSONException, CustomRequestException, DataException;

    public String getUrl() {
        return url;
    }

    public NetworkConnection.Method getMethod() {
        return method;
    }

    public void appendParameter(String key, String value) {
        parameters.put(key, value);
    }

    public String getParameterValue(String name) {
        return parameters.get(name);
    }

    /**
     * The code is stored under the verificationCode key like any other parameter, so it goes into
     * the body. RequestService passes step 2 instead of 1 to verifyCode when this key is set.
     */
    public void setVerificationCode(String code) {
        appendParameter(VERIFICATION_CODE, code);
    }

    /**
     * Builds a form-urlencoded string with Uri.Builder, which percent-encodes each pair in
     * insertion order and leaves out entries with a null value. Example: a=1, b=null, c="x y"
     * gives "a=1&c=x%20y".
     */
    public String getBody() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            if (e.getValue() != null) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        // With no non-null parameters, the built Uri has no query and getEncodedQuery returns
        // null. The empty-string fallback here is what lets RequestService skip appending to GET
        // URLs.
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    public Request addListener(RequestListener listener) {
        listeners.add(listener);
        return this;
    }

    public List<RequestListener> getListeners() {
        return listeners;
    }

    /**
     * Empty hook that RequestService calls after a successful parse. It passes 1 when no
     * verification code parameter is set and 2 when one is. Subclasses may override it to act on
     * the step.
     */
    public void verifyCode(int stepVerify) {
    }

    public String getConfirmDialogMessage() {
        return confirmDialogMessage;
    }

    public void setConfirmDialogMessage(String confirmDialogMessage) {
        this.confirmDialogMessage = confirmDialogMessage;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Parses url as a Uri and returns the decoded value of the first query parameter with that
     * name, or null if there is none. The tests use it to read the rnd value of a loaded page.
     */
    public static String getParameterValueByName(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    /**
     * True when the server_url string resource starts with "https:". It reads resources through
     * CoreApp's static context, so CoreApp must already be constructed.
     */
    public static boolean isSslValidationEnabled() {
        return CoreApp.getAppContext().getString(R.string.server_url).startsWith("https:");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares runtime classes, so two different subclasses with the same URL and body are not
        // equal.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Request r = (Request) o;
        // The method, listeners, confirmation message and bundle are ignored. The body is rebuilt
        // on each call, so appending a parameter changes both equality and hash.
        return url.equals(r.url) && getBody().equals(r.getBody());
    }

    @Override
    public int hashCode() {
        // Combines the same two values as equals, so equal requests hash alike.
        return 31 * url.hashCode() + getBody().hashCode();
    }
}
