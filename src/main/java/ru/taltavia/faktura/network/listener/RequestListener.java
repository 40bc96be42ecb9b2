/*
 * Callbacks for the outcome of a Request. For each execute, RequestService calls exactly one of
 * the four on the main thread, for every listener: success with the parsed Bundle, a connection
 * error with its text, unreadable data, or a custom error with its exception.
 */
package ru.taltavia.faktura.network.listener;

import android.os.Bundle;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public interface RequestListener {

    void onRequestFinished(Request request, Bundle resultData);

    void onRequestConnectionError(Request request, String error);

    void onRequestDataError(Request request);

    void onRequestCustomError(Request request, CustomRequestException exception);
}
