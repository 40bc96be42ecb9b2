/*
 * Base listener for requests that run over visible content. Each callback removes the request from
 * the fragment's list and hides the progress indicator. Then, only if the fragment is still
 * attached, it passes the result to setBundle or shows an error dialog. The list and view state
 * are captured at construction, so if the fragment later returns different objects, this listener
 * still uses the first ones.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.os.Bundle;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public abstract class OverContentRequestListener<T extends DataDroidFragment> implements RequestListener {

    protected T fragment;
    protected List<Request> requestList;
    protected ViewStateInterface viewState;
    /**
     * Passed along with the exception to showCustomErrorDialog; a subclass may assign a different
     * type.
     */
    protected int type = DataDroidFragment.TYPE_OVER_CONTENT;

    public OverContentRequestListener(T fragment) {
        this.fragment = fragment;
        this.requestList = fragment.getRequestList();
        this.viewState = fragment.getViewState();
    }

    public abstract void setBundle(Bundle bundle);

    /**
     * Cleanup runs before the attached check, so the request leaves the list and the progress
     * hides even for a detached fragment.
     */
    private void done(Request request) {
        requestList.remove(request);
        if (viewState != null) {
            viewState.progressHide();
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        done(request);
        if (fragment.isAdded()) {
            setBundle(resultData);
        }
    }

    @Override
    public void onRequestConnectionError(Request request, String error) {
        done(request);
        if (fragment.isAdded()) {
            // Connection errors show the error text directly. Data errors use a fixed string
            // resource, and custom errors go to the fragment's own dialog handling.
            SimpleDialogFragment.createBuilder(fragment).setMessage(error).show();
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        done(request);
        if (fragment.isAdded()) {
            SimpleDialogFragment.createBuilder(fragment).setMessage(R.string.data_error).show();
        }
    }

    @Override
    public void onRequestCustomError(Request request, CustomRequestException exception) {
        done(request);
        if (fragment.isAdded()) {
            fragment.showCustomErrorDialog(exception, request, type);
        }
    }
}
