/*
 * Base for form inputs laid out vertically as a title, the subclass's inputs, then an error line.
 * Validators run in the order added, with the required check first when the field is required, and
 * the first failure's string is shown. onUserChange passes a valid changed value on to the
 * ChangeEventHost.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class ValidateControl extends LinearLayout {

    /**
     * Receives field change events; isUpdatingForm is checked before reacting, so programmatic
     * updates do not loop back.
     */
    public interface ChangeEventHost {
        void onChangeEvent(String fieldName, boolean force);

        boolean stealNextAction(boolean isOnEditorAction);

        boolean isUpdatingForm();
    }

    protected final Field field;
    protected final TextView title;
    private final TextView error;
    private final List<Validator> validators = new ArrayList<>();
    protected ChangeEventHost changeHost;
    /**
     * Value last loaded or reported; subclasses compare against it to detect user changes.
     */
    protected String defValue;

    protected ValidateControl(Context context, Field field, ChangeEventHost changeHost) {
        this(context, null, field);
        this.changeHost = changeHost;
    }

    protected ValidateControl(Context context, AttributeSet attrs, Field field) {
        super(context, attrs);
        // A null field becomes one built from an empty JSON object, so field is never null.
        this.field = field == null ? new Field(new JSONObject()) : field;
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setText(this.field.getTitle());
        title.setVisibility(TextUtils.isEmpty(this.field.getTitle()) ? GONE : VISIBLE);
        addView(title);
        error = new TextView(context);
        error.setTextColor(Color.RED);
        error.setVisibility(GONE);
        addView(error);
        defValue = this.field.getValue();
        if (this.field.isRequired()) {
            validators.add(Validator.REQUIRED_VALIDATOR);
        }
    }

    protected void setInput(View input) {
        // Inserting at the error's index keeps the error line last.
        addView(input, indexOfChild(error));
    }

    public String getReqKey() {
        return field.getReqKey();
    }

    public abstract String getValue();

    public void setDefValue(String value) {
        defValue = value;
    }

    public void addValidator(Validator validator) {
        validators.add(validator);
    }

    protected String getError() {
        // Each validator returns 0 to pass or a string resource id; the first non-zero result
        // wins.
        for (Validator validator : validators) {
            int res = validator.check(getValue());
            if (res != 0) {
                return getContext().getString(res);
            }
        }
        return null;
    }

    public boolean validate() {
        String text = getError();
        showError(text);
        return text == null;
    }

    protected void showError(String text) {
        error.setText(text);
        error.setVisibility(text == null ? GONE : VISIBLE);
    }

    public boolean hasError() {
        // Reflects the last validate or showError call, not the current value.
        return error.getVisibility() == VISIBLE;
    }

    public boolean isOnChangeEvent() {
        return field.isOnChangeEvent();
    }

    protected void onUserChange() {
        if (changeHost != null && !changeHost.isUpdatingForm() && isOnChangeEvent() && validate()) {
            // Stored before notifying so the same text is not reported as changed again.
            defValue = getValue();
            changeHost.onChangeEvent(getReqKey(), true);
        }
    }
}
