/*
 * Sends Request objects over HttpURLConnection and hands back their parsed results. load resolves
 * the URL against the server_url resource, sends the encoded parameters as the query of a GET or
 * the body of a POST, and returns the response text. syncCall parses that text through the request
 * and runs its verifyCode hook. execute runs syncCall on a shared background pool and posts the
 * one matching callback, for every listener, to the main thread. Network failures and HTTP status
 * 400 or above become ConnectionException.
 */
package ru.taltavia.faktura.network.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.IOUtils;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;
import ru.taltavia.faktura.utils.FakturaLog;

public final class RequestService {

    private static final String TAG = "RequestService";

    /**
     * A cached pool reuses idle threads and creates new ones when all are busy, so requests do not
     * queue behind each other. The threads are daemon threads and do not keep the process's JVM
     * alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "request");
        t.setDaemon(true);
        return t;
    });

    private RequestService() {
    }

    /**
     * Runs on the calling thread and blocks for the whole network round trip. execute calls it
     * from a pool thread.
     */
    public static Bundle syncCall(Request request) throws ConnectionException, DataException, CustomRequestException {
        String response = load(request);
        Bundle result;
        try {
            result = request.parse(response);
        } catch (JSONException e) {
            // Only JSONException is wrapped here. A CustomRequestException or DataException thrown
            // by parse propagates unchanged.
            throw new DataException(e);
        }
        // Reached only after a successful parse. Step 1 means no verification code was appended to
        // the request; step 2 means one was.
        request.verifyCode(request.getParameterValue(Request.VERIFICATION_CODE) == null ? 1 : 2);
        // Callers never get null: a parse that returned null yields an empty Bundle.
        return result == null ? new Bundle() : result;
    }

    public static void execute(final Request request) {
        EXECUTOR.execute(() -> {
            // Each catch branch picks the one callback to send. It is chosen here on the worker
            // thread and run later on the main thread.
            Consumer<RequestListener> report;
            try {
                Bundle result = syncCall(request);
                report = l -> l.onRequestFinished(request, result);
            } catch (ConnectionException e) {
                // The resource id in the exception is resolved to text here, so listeners receive
                // a ready string.
                String error = CoreApp.getAppContext().getString(e.getMessageRes());
                report = l -> l.onRequestConnectionError(request, error);
            } catch (DataException | RuntimeException e) {
                FakturaLog.e(TAG, "can't read the answer of " + request.getUrl(), e);
                report = l -> l.onRequestDataError(request);
            } catch (CustomRequestException e) {
                report = l -> l.onRequestCustomError(request, e);
            }
            // Copied into an effectively final local because report is assigned in several
            // branches and so cannot itself be captured by the lambda.
            Consumer<RequestListener> toListeners = report;
            // Posted to the main looper so listeners may touch views. The listener list is copied
            // first, so a listener that adds another listener during the loop does not break the
            // iteration.
            new Handler(Looper.getMainLooper()).post(() -> new ArrayList<>(request.getListeners()).forEach(toListeners));
        });
    }

    private static String load(Request request) throws ConnectionException {
        String url = request.getUrl();
        // A relative URL is prefixed with the server_url resource as it stands, with no slash
        // added between. Example: "json/products" becomes the server_url text followed by
        // "json/products".
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            url = CoreApp.getAppContext().getString(R.string.server_url) + url;
        }
        String body = request.getBody();
        boolean post = request.getMethod() == NetworkConnection.Method.POST;
        // For a GET, the parameters go into the URL, after "&" if the URL already has a query and
        // after "?" otherwise. Example: "/a?x=1" with body "y=2" becomes "/a?x=1&y=2". An empty
        // body adds nothing.
        if (!post && !body.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + body;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect attempt gives up after 15 seconds and each read after 30. Either timeout
            // raises a SocketTimeoutException, an IOException, and so becomes a connection error.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(request.getMethod().name());
            if (post) {
                // setDoOutput must come before getOutputStream. The body is written as UTF-8 under
                // the request's content type, and the stream is closed before the response code is
                // read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Status 400 and above is thrown as an IOException, so it joins the connection-error
            // path below. Lower codes have their body read as the response.
            if (code >= 400) {
                // The message names the request's own URL, not the resolved one with the server
                // prefix and query.
                throw new IOException("HTTP " + code + " for " + request.getUrl());
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole body is read into memory and decoded as UTF-8, whatever charset the
                // server declares.
                return new String(IOUtils.streamToByteArray(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            FakturaLog.e(TAG, "connection error", e);
            throw new ConnectionException(R.string.connection_error, e);
        } finally {
            // Runs on both success and failure. The null check covers a failure before
            // openConnection returned.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
