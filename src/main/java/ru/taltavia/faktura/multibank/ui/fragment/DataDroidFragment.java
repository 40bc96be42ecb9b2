/*
 * Base for screens that load data through the shared RequestManager. sendRequest records each
 * request in requestList and executes it; when progress is wanted and the subclass returns a
 * ViewState, it first switches that state to progress. Subclasses override getViewState, and the
 * default null means progress is never shown.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public abstract class DataDroidFragment extends BaseFragment {

    public static final int TYPE_OVER_CONTENT = 0;

    protected final List<Request> requestList = new ArrayList<>();
    protected RequestManager requestManager = RequestManager.from();

    public ViewStateInterface getViewState() {
        return null;
    }

    public List<Request> getRequestList() {
        return requestList;
    }

    public void sendRequest(Request request) {
        sendRequest(request, true);
    }

    protected void sendRequest(Request request, boolean showProgress) {
        // instanceof also rejects the null default, so screens without a ViewState skip the
        // progress step.
        if (showProgress && getViewState() instanceof ViewState) {
            ((ViewState) getViewState()).setProgressAdd();
        }
        requestList.add(request);
        requestManager.execute(request);
    }

    public boolean showCustomErrorDialog(CustomRequestException exception, Request request, int type) {
        // Shows the exception message in a SimpleDialogFragment and returns true for every
        // exception, request and type.
        SimpleDialogFragment.createBuilder(this).setMessage(exception.getMessage()).show();
        return true;
    }

    protected void requestData(Bundle savedState) {
    }
}
