/*
 * Base for form screens. onCreateView inflates the subclass layout, wraps it in a FormViewState
 * that knows the action button, finds the FormLayout with id form and then calls requestData.
 * checkForm rebuilds the form through createForm and switches between the content and an empty
 * state. onBtnClick validates the form and asks for confirmation before sendActionRequest runs.
 * Subclasses supply the layout, form building, requests and texts through the abstract methods.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public abstract class FormFragment extends DataDroidFragment {

    protected FormViewState viewsState;
    protected FormLayout formLayout;

    protected abstract int getLayout();

    protected abstract void createForm() throws NoPayAccountsException;

    protected abstract void onFormCreated();

    protected abstract Request createRequest();

    public abstract void sendActionRequest();

    public abstract String getConfirmMessage();

    protected abstract RequestListener getVerifyListener();

    protected int getEmptyStateImage() {
        return R.drawable.empty_payments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(getLayout(), container, false);
        // The view state exists before requestData runs, so requests sent from there can show
        // progress.
        viewsState = new FormViewState(view, state);
        viewsState.setEmptyImage(getEmptyStateImage());
        formLayout = view.findViewById(R.id.form);
        requestData(state);
        return view;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewsState;
    }

    protected boolean checkForm() {
        // Clearing first lets checkForm run again without duplicating controls, because createForm
        // adds them anew each time.
        formLayout.clearForm();
        try {
            createForm();
        } catch (NoPayAccountsException e) {
            formLayout.clearForm();
            viewsState.setEmptyShow(R.string.no_pay_accounts);
            viewsState.setBtnHide();
            return false;
        }
        viewsState.setContentShow();
        // Shows the button again, since an earlier failed check may have hidden it.
        viewsState.getBtn().setVisibility(View.VISIBLE);
        // onFormCreated runs only after a successful build.
        onFormCreated();
        return true;
    }

    protected boolean validate() {
        return formLayout.validate();
    }

    public void onBtnClick() {
        // An invalid form stops here; the dialog's confirm button is the only path to
        // sendActionRequest, and cancel does nothing.
        if (!validate()) {
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.confirm_operation)
                .setPositiveButton(R.string.btn_confirm_operation, (d, w) -> sendActionRequest())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class FormViewState extends ViewState {

        private final Button btn;

        FormViewState(View root, Bundle state) {
            super(root, state, true);
            // Every layout used here must contain R.id.btn_action, because the setters use btn
            // directly.
            btn = root.findViewById(R.id.btn_action);
        }

        public View getBtn() {
            return btn;
        }

        public void setBtnText(int textRes) {
            btn.setText(textRes);
        }

        public void setBtnText(String text) {
            // A null text leaves the current label unchanged.
            if (text != null) {
                btn.setText(text);
            }
        }

        public void setBtnHide() {
            btn.setVisibility(View.GONE);
        }

        /**
         * Sets only the top compound drawable of the empty-state text view and clears the other
         * three sides.
         */
        public void setEmptyImage(int drawableRes) {
            ((TextView) getContainer().findViewById(R.id.empty))
                    .setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        }
    }
}
