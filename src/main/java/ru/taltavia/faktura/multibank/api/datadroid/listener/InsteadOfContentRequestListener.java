/*
 * Base listener for a fragment whose content area is replaced by a request's outcome. On success
 * it shows the content and hands the result to the subclass through setBundle. On any error it
 * shows an empty state with a message instead. Each callback first removes the request from the
 * fragment's request list.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public abstract class InsteadOfContentRequestListener<T extends DataDroidFragment> implements RequestListener {

    protected T fragment;
    /**
     * Optional view state that takes precedence over the fragment's own; null falls back to the
     * fragment's getViewState.
     */
    private final Object viewState;

    public InsteadOfContentRequestListener(T fragment, Object viewState) {
        this.fragment = fragment;
        this.viewState = viewState;
    }

    public abstract void setBundle(Bundle bundle);

    /**
     * Returns null when the fragment is detached or the chosen state is not a ViewState, so
     * callers skip UI updates in that case. The request is removed from the list either way.
     */
    private ViewState state(Request request) {
        fragment.getRequestList().remove(request);
        Object state = viewState != null ? viewState : fragment.getViewState();
        return fragment.isAdded() && state instanceof ViewState ? (ViewState) state : null;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        ViewState state = state(request);
        // setBundle still runs when the state is null, as long as the fragment is attached.
        if (fragment.isAdded()) {
            if (state != null) {
                state.setContentShow();
            }
            setBundle(resultData);
        }
    }

    @Override
    public void onRequestConnectionError(Request request, String error) {
        ViewState state = state(request);
        if (state != null) {
            state.setEmptyShow(error);
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        ViewState state = state(request);
        if (state != null) {
            // Data errors show a fixed string resource, while connection and custom errors show
            // their own text.
            state.setEmptyShow(R.string.data_error);
        }
    }

    @Override
    public void onRequestCustomError(Request request, CustomRequestException exception) {
        ViewState state = state(request);
        if (state != null) {
            state.setEmptyShow(exception.getMessage());
        }
    }
}
