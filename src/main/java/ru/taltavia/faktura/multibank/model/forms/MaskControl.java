/*
 * Formats a text field against a mask in which each '#' takes one digit and every other character
 * is copied as is, keeping only the digits as the value. setValue strips non-digits, keeps the
 * last digits that fit, and lays them over the mask; getValue strips the shown text back to
 * digits.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;

import ru.taltavia.faktura.multibank.R;

public class MaskControl extends TextboxControl {

    private final String mask;

    public MaskControl(Context context, Field field, ChangeEventHost changeHost, Host host) {
        super(context, field, changeHost, host);
        // A null mask becomes empty, which turns formatting off and makes places() zero.
        mask = field.getMask() == null ? "" : field.getMask();
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
        edit.setHint(mask);
        setValue(field.getValue());
        // Passes when empty, when the mask has no '#', or when the digit count equals the '#'
        // count.
        addValidator(value -> TextUtils.isEmpty(value) || places() == 0 || value.length() == places() ? 0 : R.string.wrong_value);
    }

    private int places() {
        return mask.replaceAll("[^#]", "").length();
    }

    public void setValue(String value) {
        String digits = digits(value);
        StringBuilder text = new StringBuilder();
        int d = 0;
        // Stops when the digits run out, so literals after the last filled place are dropped: mask
        // "##-##" with "123" gives "12-3", with "12" gives "12".
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            char m = mask.charAt(i);
            text.append(m == '#' ? digits.charAt(d++) : m);
        }
        edit.setText(mask.isEmpty() ? digits : text);
    }

    private String digits(String value) {
        String digits = value == null ? "" : value.replaceAll("\\D", "");
        int places = places();
        // Extra digits are dropped from the front: with four places, "+7 12345" becomes "712345"
        // and then "2345".
        return places > 0 && digits.length() > places ? digits.substring(digits.length() - places) : digits;
    }

    @Override
    public String getValue() {
        return digits(super.getValue());
    }
}
