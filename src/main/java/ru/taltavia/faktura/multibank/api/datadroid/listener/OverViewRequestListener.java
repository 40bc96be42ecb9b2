/*
 * Base listener that reports a request's outcome to a small view interface supplied by the
 * subclass, rather than to the whole fragment. Each callback removes the request from the
 * fragment's list. It reports only when the fragment is attached and getView returns non-null.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public abstract class OverViewRequestListener<T extends DataDroidFragment> implements RequestListener {

    /**
     * Callbacks the reporting view must implement: success data, error text and cancellation.
     */
    public interface IView {
        void setRequestData(String data);

        void setRequestError(String error);

        void cancelRequest();
    }

    protected T fragment;

    public OverViewRequestListener(T fragment) {
        this.fragment = fragment;
    }

    protected abstract IView getView();

    private boolean done(Request request) {
        fragment.getRequestList().remove(request);
        // Removal happens before the check, so the request leaves the list even when nothing is
        // reported.
        return fragment.isAdded() && getView() != null;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        if (done(request)) {
            // The result is read as a string under saved_bundle_data; a missing key gives null.
            getView().setRequestData(resultData.getString("saved_bundle_data"));
        }
    }

    @Override
    public void onRequestConnectionError(Request request, String error) {
        if (done(request)) {
            getView().setRequestError(error);
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        if (done(request)) {
            // A data error cancels the view's request instead of showing error text.
            getView().cancelRequest();
        }
    }

    @Override
    public void onRequestCustomError(Request request, CustomRequestException exception) {
        if (done(request)) {
            getView().setRequestError(exception.getMessage());
        }
    }
}
