/*
 * Checks a value and returns 0 when it is valid, or a string resource id for the error message.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.text.TextUtils;

import ru.taltavia.faktura.multibank.R;

public interface Validator {

    Validator REQUIRED_VALIDATOR = value -> TextUtils.isEmpty(value) ? R.string.field_required : 0;

    int check(String value);
}
