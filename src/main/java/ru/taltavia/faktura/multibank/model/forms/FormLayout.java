/*
 * Vertical container that builds controls from a list of Fields and exposes form-wide operations.
 * These operations gather values, validate, find controls, spread currency changes to currency
 * textboxes and move focus to the next textbox. Only children that are ValidateControls take part,
 * so extra views added here are ignored by those operations.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class FormLayout extends LinearLayout {

    /**
     * True only while createForm or clearForm is changing the children. It is exposed through
     * isUpdating.
     */
    private boolean updating;
    /**
     * The last account combobox added. Only that one supplies getCurrency.
     */
    private AccountsControl accountsControl;

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The host serves as the change host, the mask host and the accounts host for all controls.
     */
    public void createForm(List<Field> fields, PaymentFragment host) throws NoPayAccountsException {
        updating = true;
        // The finally block resets updating even when an account combobox throws
        // NoPayAccountsException partway through.
        try {
            // A null list builds no controls.
            for (Field field : fields == null ? new ArrayList<Field>() : fields) {
                switch (field.getType()) {
                    case MASK:
                        addView(new MaskControl(getContext(), field, host, host));
                        break;
                    case COMBOBOX:
                        addAccountsControl(field, host);
                        break;
                    case CHECKBOX:
                        addCheckbox(field, host);
                        break;
                    case DATE:
                        addView(new DateControl(getContext(), field, host));
                        break;
                    default:
                        TextboxControl box = addTextbox(field, host);
                        // Only the first sum textbox receives the cross-service amount tag,
                        // because the lookup finds it on every later sum field.
                        if (field.isSum() && findViewWithTag(PaymentFragment.AMOUNT_FOR_CROSS_SERVICE) == null) {
                            box.setTag(PaymentFragment.AMOUNT_FOR_CROSS_SERVICE);
                        }
                }
            }
        } finally {
            updating = false;
        }
    }

    public TextboxControl addTextbox(Field field) {
        return addTextbox(field, null);
    }

    public TextboxControl addTextbox(Field field, TextboxControl.Host host) {
        // The host is passed as a change host only if it implements that interface. Otherwise the
        // textbox gets null for change events.
        TextboxControl box = new TextboxControl(getContext(), field,
                host instanceof ValidateControl.ChangeEventHost ? (ValidateControl.ChangeEventHost) host : null, host);
        addView(box);
        return box;
    }

    public CheckboxControl addCheckbox(Field field, ValidateControl.ChangeEventHost host) {
        CheckboxControl box = new CheckboxControl(getContext(), field, host);
        addView(box);
        return box;
    }

    public AccountsControl addAccountsControl(Field field, AccountsRequestHelper.TemplateHost host)
            throws NoPayAccountsException {
        // A second combobox replaces the reference to the first, though both stay in the layout.
        accountsControl = new AccountsControl(getContext(), field, host);
        addView(accountsControl);
        return accountsControl;
    }

    public AccountsControl getAccountsControl() {
        return accountsControl;
    }

    public void addToLayout(View view) {
        addView(view);
    }

    public TextView addCommissionText() {
        TextView text = new TextView(getContext());
        addView(text);
        return text;
    }

    public void addTitleWithImage(int titleRes, int drawableRes) {
        TextView title = new TextView(getContext());
        title.setText(titleRes);
        title.setGravity(Gravity.CENTER);
        title.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        addView(title);
    }

    public void clearForm() {
        updating = true;
        // Child removal happens with updating set, and the combobox reference is dropped so
        // getCurrency returns null afterwards.
        removeAllViews();
        accountsControl = null;
        updating = false;
    }

    /**
     * Scans only direct children, in layout order.
     */
    private List<ValidateControl> controls() {
        List<ValidateControl> controls = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ValidateControl) {
                controls.add((ValidateControl) getChildAt(i));
            }
        }
        return controls;
    }

    public List<FieldToServer> getFields() {
        List<FieldToServer> fields = new ArrayList<>();
        for (ValidateControl control : controls()) {
            // Controls without a request key are left out of the values sent.
            if (control.getReqKey() != null) {
                fields.add(new FieldToServer(control.getReqKey(), control.getValue()));
            }
        }
        return fields;
    }

    public ValidateControl getValidateControl(String reqKey) {
        for (ValidateControl control : controls()) {
            if (reqKey != null && reqKey.equals(control.getReqKey())) {
                return control;
            }
        }
        return null;
    }

    public boolean validate() {
        boolean valid = true;
        for (ValidateControl control : controls()) {
            // The non-short-circuit &= runs validate on every control, so all errors show at once.
            valid &= control.validate();
        }
        return valid;
    }

    public boolean hasError() {
        for (ValidateControl control : controls()) {
            if (control.hasError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first MaskControl found, or null if there is none.
     */
    public MaskControl getMobileBox() {
        for (ValidateControl control : controls()) {
            if (control instanceof MaskControl) {
                return (MaskControl) control;
            }
        }
        return null;
    }

    public Currency getCurrency() {
        return accountsControl == null ? null : accountsControl.getCurrency();
    }

    public void currencyChange(Currency currency) {
        for (ValidateControl control : controls()) {
            // Only textboxes whose field asks for a currency are updated.
            if (control instanceof TextboxControl && control.field.isWithCurrency()) {
                ((TextboxControl) control).setCurrency(currency);
            }
        }
    }

    public boolean stealNextAction(boolean isOnEditorAction, FragmentActivity activity) {
        List<ValidateControl> controls = controls();
        // The scan starts at the control after the focused child. When the focused child is not a
        // control, indexOf gives -1, i starts at 0 and the i > 0 check skips the loop. Example:
        // with 4 controls and focus on index 1, indexes 2 and 3 are checked.
        for (int i = controls.indexOf(getFocusedChild()) + 1; i > 0 && i < controls.size(); i++) {
            if (controls.get(i) instanceof TextboxControl && ((TextboxControl) controls.get(i)).edit.isEnabled()) {
                return ((TextboxControl) controls.get(i)).edit.requestFocus();
            }
        }
        // With no enabled textbox after the focused one, the keyboard is hidden and false leaves
        // the action to the caller.
        UiUtils.hideKeyboard(activity);
        return false;
    }

    public boolean isUpdating() {
        return updating;
    }
}
