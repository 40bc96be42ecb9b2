/*
 * Single-line input with an optional currency label, used for plain and sum fields. Losing focus
 * or an editor action reports a changed value to the ChangeEventHost through onUserChange. Every
 * text edit outside a form update runs the optional callable and, once createHandler has been
 * called, schedules a commission recalculation that fires only after typing pauses for the delay.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.util.NumberUtils;

public class TextboxControl extends ValidateControl {

    /**
     * Notified once a valid or empty value has settled after editing.
     */
    public interface Host {
        void commissionChanged();
    }

    /**
     * Milliseconds of quiet after the last edit before the commission is recalculated.
     */
    private static final long COMMISSION_DELAY = 700;

    protected final EditText edit;
    private final TextView currency;
    private final Host host;
    private Runnable callable;
    private Handler handler;
    /**
     * One stable instance, so removeCallbacks can cancel the pending run before a new one is
     * posted.
     */
    private final Runnable commissionTask = this::onCommission;

    public TextboxControl(Context context, Field field, ChangeEventHost changeHost, Host host) {
        super(context, field, changeHost);
        this.host = host;
        LinearLayout row = new LinearLayout(context);
        edit = new EditText(context);
        edit.setHint(this.field.getHint());
        edit.setText(this.field.getValue());
        if (this.field.isSum()) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Empty sums pass here, and a non-empty sum must parse above zero, so "0" or "abc"
            // fail.
            addValidator(value -> TextUtils.isEmpty(value) || NumberUtils.parseDouble(value, 0d) > 0
                    ? 0 : R.string.wrong_sum);
        }
        // Zero width with weight 1 lets the edit fill the row beside the currency label.
        row.addView(edit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        currency = new TextView(context);
        row.addView(currency);
        setInput(row);
        setReadOnly(this.field.isReadOnly());
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && isValueChanged()) {
                onUserChange();
            }
        });
        edit.setOnEditorActionListener((v, actionId, event) -> {
            if (isValueChanged()) {
                onUserChange();
            }
            // The action is consumed only when the host claims it; otherwise default handling goes
            // on.
            return changeHost != null && changeHost.stealNextAction(true);
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set while the host rebuilds the form must not trigger the callable or a
                // recalculation.
                if (changeHost != null && changeHost.isUpdatingForm()) {
                    return;
                }
                if (callable != null) {
                    callable.run();
                }
                if (handler != null) {
                    // Cancelling first restarts the delay, so a burst of edits yields one call.
                    handler.removeCallbacks(commissionTask);
                    handler.postDelayed(commissionTask, COMMISSION_DELAY);
                }
            }
        });
    }

    public void createHandler() {
        // Without this call, edits never schedule a commission recalculation.
        handler = new Handler(Looper.getMainLooper());
    }

    private void onCommission() {
        // Skips runs that land after the view has left the window.
        if (host == null || !isAttachedToWindow()) {
            return;
        }
        if (TextUtils.isEmpty(getValue())) {
            // An empty value clears the error and still notifies the host, while a non-empty one
            // must pass validation first.
            showError(null);
        } else if (!validate()) {
            return;
        }
        host.commissionChanged();
    }

    public void setCallable(Runnable callable) {
        this.callable = callable;
    }

    @Override
    public String getValue() {
        String value = edit.getText().toString().trim();
        // Sum fields accept a comma as decimal separator, turned into a dot: " 12,50 " becomes
        // "12.50".
        return field.isSum() ? value.replace(',', '.') : value;
    }

    public Double getDoubleValue() {
        return NumberUtils.parseDouble(getValue(), (Double) null);
    }

    public boolean isValueChanged() {
        // A null default counts as empty, so a blank field reads as unchanged.
        return !TextUtils.equals(getValue(), defValue == null ? "" : defValue);
    }

    public void setNewDefValue(String value) {
        // Updated before the text so the new text is not seen as a user change, though setText
        // still fires the text watcher.
        defValue = value;
        edit.setText(value);
    }

    public void setReadOnly(boolean readOnly) {
        edit.setEnabled(!readOnly);
    }

    public void setCurrency(Currency value) {
        currency.setText(value == null ? null : value.getCode());
    }

    public void setViceVerse() {
        // Moves the title below the input row: children title, row, error become row, title,
        // error, since after removal the row sits at index 0 and the title goes in at 1.
        removeView(title);
        addView(title, indexOfChild((android.view.View) edit.getParent()) + 1);
    }
}
