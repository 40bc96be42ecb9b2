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

/**
 * A form control built from a server Field: title, input, error text. validate() shows the first
 * error of its validators (a required field gets REQUIRED_VALIDATOR).
 */
public abstract class ValidateControl extends LinearLayout {

    /** The form a control reports to. */
    public interface ChangeEventHost {
        /** @param force the field asks the server for the updated form */
        void onChangeEvent(String fieldName, boolean force);

        /** The "next" key was pressed; true when the form moved on by itself. */
        boolean stealNextAction(boolean isOnEditorAction);

        /** The form is being rebuilt: changes come from code, not from the user. */
        boolean isUpdatingForm();
    }

    protected final Field field;
    protected final TextView title;
    private final TextView error;
    private final List<Validator> validators = new ArrayList<>();
    protected ChangeEventHost changeHost;
    /** The value the server knows; a different value is a change. */
    protected String defValue;

    protected ValidateControl(Context context, Field field, ChangeEventHost changeHost) {
        this(context, null, field);
        this.changeHost = changeHost;
    }

    protected ValidateControl(Context context, AttributeSet attrs, Field field) {
        super(context, attrs);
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

    /** Puts the input between the title and the error text. */
    protected void setInput(View input) {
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

    /** @return the error text, or null when the value is valid */
    protected String getError() {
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

    /** @param text the error to show, or null to hide it */
    protected void showError(String text) {
        error.setText(text);
        error.setVisibility(text == null ? GONE : VISIBLE);
    }

    public boolean hasError() {
        return error.getVisibility() == VISIBLE;
    }

    public boolean isOnChangeEvent() {
        return field.isOnChangeEvent();
    }

    /** The value changed by the user: asks the server for the form when the field says so. */
    protected void onUserChange() {
        if (changeHost != null && !changeHost.isUpdatingForm() && isOnChangeEvent() && validate()) {
            defValue = getValue();
            changeHost.onChangeEvent(getReqKey(), true);
        }
    }
}
