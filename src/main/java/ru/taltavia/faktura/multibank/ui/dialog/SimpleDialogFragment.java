/*
 * Shows a single-message alert as a DialogFragment, configured through a Builder instead of by the
 * caller holding a Dialog. A caller picks a host with one of the createBuilder factories and fills
 * the Builder's argument Bundle with a message and an optional negative-button label. It then
 * calls show, which attaches a new instance under TAG. onCreateDialog later reads the same keys
 * back from the arguments, so the key constants are the only link between the two halves.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class SimpleDialogFragment extends DialogFragment {

    public static final String TAG = "simple_dialog";
    private static final String MESSAGE = "message";
    private static final String NEGATIVE = "negative";

    public static Builder createBuilder(FragmentActivity activity) {
        return new Builder(activity, activity.getSupportFragmentManager());
    }

    public static Builder createBuilder(Fragment fragment) {
        // Uses the parent fragment manager, so the dialog is added next to the calling fragment
        // rather than inside its child manager; requireContext throws if the fragment is not
        // attached.
        return new Builder(fragment.requireContext(), fragment.getParentFragmentManager());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(args.getCharSequence(MESSAGE))
                .setPositiveButton(android.R.string.ok, null);
        // A missing NEGATIVE key reads as 0, which means no negative button; any non-zero value is
        // used as a string resource id.
        if (args.getInt(NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(NEGATIVE), null);
        }
        return builder.create();
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(context.getString(messageRes));
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(MESSAGE, message);
            return this;
        }

        public Builder setNegativeButtonText(int textRes) {
            args.putInt(NEGATIVE, textRes);
            return this;
        }

        public SimpleDialogFragment show() {
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            dialog.setArguments(args);
            // commitAllowingStateLoss lets show run after the host has saved its state without
            // throwing, at the cost that the added dialog may not survive a state restore.
            fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
            return dialog;
        }
    }
}
