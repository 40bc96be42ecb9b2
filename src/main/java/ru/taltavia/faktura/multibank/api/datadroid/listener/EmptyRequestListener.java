/*
 * Implements every request callback as a no-op. Callers use it when they fire a request and ignore
 * the outcome, or extend it and override only the callbacks they need.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.os.Bundle;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public class EmptyRequestListener implements RequestListener {

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
    }

    @Override
    public void onRequestConnectionError(Request request, String error) {
    }

    @Override
    public void onRequestDataError(Request request) {
    }

    @Override
    public void onRequestCustomError(Request request, CustomRequestException exception) {
    }
}
