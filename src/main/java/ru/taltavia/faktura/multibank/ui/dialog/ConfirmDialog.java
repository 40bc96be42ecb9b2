/*
 * Asks for a one-time code to confirm a request. The Builder packs the message and OTP into
 * arguments and shows the dialog with a target fragment. Confirming sets the typed code on the
 * request given through setVerifiedRequest and has the target DataDroidFragment send it, while
 * cancelling tells a target BaseFragment with CANCEL_CODE.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.network.request.Request;

public class ConfirmDialog extends DialogFragment {

    public static final String TAG = "confirm_dialog";
    /**
     * Passed to onCancelButtonClicked when the user cancels.
     */
    public static final int CANCEL_CODE = -300;
    private static final String MESSAGE = "message";
    private static final String OTP = "otp";

    /**
     * Held only as a field, not in the arguments, so it must be set on this instance before
     * confirm can use it.
     */
    private Request verifiedRequest;
    private EditText codeView;

    public static Builder createBuilder(Fragment fragment) {
        return new Builder(fragment);
    }

    public Request getVerifiedRequest() {
        return verifiedRequest;
    }

    public void setVerifiedRequest(Request verifiedRequest) {
        this.verifiedRequest = verifiedRequest;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        OtpMessage otp = args.getParcelable(OTP);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_cross_service_item);
        // Top padding is half the side padding and the bottom has none: 32 px gives 32, 16, 32, 0.
        layout.setPadding(padding, padding / 2, padding, 0);
        TextView otpView = new TextView(requireContext());
        otpView.setText(otp == null ? null : otp.getText());
        layout.addView(otpView);
        codeView = new EditText(requireContext());
        codeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeView.setHint(R.string.confirm_code_hint);
        // Limits input to the expected code length only when the message gives a positive length.
        if (otp != null && otp.getCodeLength() > 0) {
            codeView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otp.getCodeLength())});
        }
        layout.addView(codeView);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.confirm_title)
                .setMessage(args.getString(MESSAGE))
                .setView(layout)
                .setPositiveButton(R.string.confirm_btn, (dialog, which) -> confirm())
                .setNegativeButton(R.string.cancel_btn, (dialog, which) -> cancelConfirmation())
                .create();
    }

    private void confirm() {
        Fragment target = getTargetFragment();
        // Does nothing unless the target is a DataDroidFragment and a request has been set.
        if (target instanceof DataDroidFragment && verifiedRequest != null) {
            verifiedRequest.setVerificationCode(codeView.getText().toString());
            ((DataDroidFragment) target).sendRequest(verifiedRequest);
        }
    }

    private void cancelConfirmation() {
        Fragment target = getTargetFragment();
        if (target instanceof BaseFragment) {
            ((BaseFragment) target).onCancelButtonClicked(CANCEL_CODE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelConfirmation();
    }

    public static class Builder {
        private final Fragment fragment;
        private final Bundle args = new Bundle();
        private Fragment target;
        private int requestCode;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setTargetFragment(Fragment target, int requestCode) {
            this.target = target;
            this.requestCode = requestCode;
            return this;
        }

        public Builder setMessage(String message) {
            args.putString(MESSAGE, message);
            return this;
        }

        public Builder setOtpMessage(OtpMessage otpMessage) {
            args.putParcelable(OTP, otpMessage);
            return this;
        }

        public ConfirmDialog show() {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setArguments(args);
            // Without setTargetFragment the target is null, and neither button reaches a fragment.
            dialog.setTargetFragment(target, requestCode);
            // Shown in the parent manager of the fragment given to the builder, under TAG.
            dialog.show(fragment.getParentFragmentManager(), TAG);
            return dialog;
        }
    }
}
