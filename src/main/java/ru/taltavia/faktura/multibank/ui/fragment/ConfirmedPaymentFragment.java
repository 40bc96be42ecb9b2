/*
 * Result screen shown after an operation completes: a message, optional operation details and a
 * done button, all built in code without a layout file. newInstance reads the message from the
 * source screen at creation time, so the text stays available after that screen is gone. It also
 * stores the raw result Bundle and a flag that decides how the done button navigates.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.util.NumberUtils;

public class ConfirmedPaymentFragment extends BaseFragment {

    private static final String RESULT = "result";
    private static final String MESSAGE = "message";
    private static final String TO_START = "to_start";

    public static Fragment newInstance(Bundle result, DataDroidFragment source, boolean toStart) {
        Fragment fragment = new ConfirmedPaymentFragment();
        Bundle args = new Bundle();
        args.putBundle(RESULT, result);
        // Form screens supply their own confirmation text; any other source uses the generic
        // payment-complete string.
        args.putString(MESSAGE, source instanceof FormFragment ?
                ((FormFragment) source).getConfirmMessage() :
                source.getString(R.string.pay_complete));
        args.putBoolean(TO_START, toStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setText(args.getString(MESSAGE));
        view.addView(message);
        Bundle result = args.getBundle(RESULT);
        // Details appear only when the result holds an op_inf operation with a non-null amount;
        // otherwise only the message and button are shown.
        CompletedOperation operation = result == null ? null : result.getParcelable("op_inf");
        if (operation != null && operation.getAmount() != null) {
            TextView details = new TextView(getContext());
            // The format arguments go in this order: description, formatted sum, currency, date
            // and id.
            details.setText(getString(R.string.operation_details, operation.getDescription(),
                    NumberUtils.formatSum(operation.getAmount()), operation.getCurrency(),
                    operation.getDate(), operation.getId()));
            view.addView(details);
        }
        Button done = new Button(getContext());
        done.setText(R.string.btn_done);
        done.setOnClickListener(v -> {
            // With TO_START, the whole back stack is popped to the root screen; otherwise the
            // activity's back handling leaves just this entry.
            if (args.getBoolean(TO_START)) {
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                onBackPressed();
            }
        });
        view.addView(done);
        return view;
    }

    @Override
    public void setTitle() {
        // The message is also used as the activity title.
        setTitle(requireArguments().getString(MESSAGE));
    }
}
