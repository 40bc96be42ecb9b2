package ru.taltavia.faktura.multibank.model.forms;

import android.text.TextUtils;

import ru.taltavia.faktura.multibank.R;

/**
 * A rule a control's value must meet.
 */
public interface Validator {

    /** The value must not be empty. */
    Validator REQUIRED_VALIDATOR = value -> TextUtils.isEmpty(value) ? R.string.field_required : 0;

    /** @return the string resource of the error, or 0 when the value is valid */
    int check(String value);
}
