/*
 * Checkbox form control whose value is "true" or "false". When the field is required, an unchecked
 * box is an error.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import ru.taltavia.faktura.multibank.R;

public class CheckboxControl extends ValidateControl {

    private final CheckBox checkBox;
    private String validateText;

    public CheckboxControl(Context context, Field field, ChangeEventHost changeHost) {
        super(context, field, changeHost);
        checkBox = new CheckBox(context);
        // The field title goes onto the checkbox itself, so the separate title view is hidden.
        checkBox.setText(this.field.getTitle());
        title.setVisibility(GONE);
        setInput(checkBox);
        // parseBoolean gives true only for "true" in any case, so a null or other value starts
        // unchecked.
        setChecked(Boolean.parseBoolean(this.field.getValue()));
        // The listener is attached after the initial setChecked, so restoring the value does not
        // count as a user change.
        checkBox.setOnCheckedChangeListener((v, checked) -> onUserChange());
    }

    /**
     * Layout-inflated variant that reads its label from the android:text attribute.
     */
    public CheckboxControl(Context context, AttributeSet attrs) {
        super(context, attrs, null);
        checkBox = new CheckBox(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        checkBox.setText(a.getText(0));
        // TypedArray must be recycled after its values are read.
        a.recycle();
        setInput(checkBox);
    }

    public CheckboxControl setValidateText(String text) {
        validateText = text;
        return this;
    }

    @Override
    protected String getError() {
        // No error unless the field is required and the box is unchecked.
        if (!field.isRequired() || isChecked()) {
            return null;
        }
        // A custom message set by setValidateText takes precedence over the generic required-field
        // text.
        return validateText != null ? validateText : getContext().getString(R.string.field_required);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public String getValue() {
        return String.valueOf(isChecked());
    }
}
