/*
 * Date form control that shows a date as text. When the field is not read-only, a tap opens a
 * calendar dialog that writes the picked date, validates it and reports a user change.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Unit;
import ru.taltavia.faktura.multibank.ui.dialog.calendar.CalendarDialog;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class DateControl extends ValidateControl {

    /**
     * One pattern is used both to write the picked date and to parse it back in getDate.
     */
    private static final String FORMAT = "dd.MM.yyyy";

    private final TextView text;

    public DateControl(Context context, Field field, ChangeEventHost changeHost) {
        super(context, field, changeHost);
        text = new TextView(context);
        text.setText(this.field.getValue());
        text.setHint(this.field.getHint());
        setInput(text);
        // Read-only fields get no click listener, so their text can only come from the field
        // value.
        if (!this.field.isReadOnly()) {
            setOnClickListener(v -> openCalendar());
        }
    }

    private void openCalendar() {
        FragmentActivity activity = (FragmentActivity) UiUtils.getActivity(getContext());
        // No hosting activity means no fragment manager, so the dialog is not shown.
        if (activity == null) {
            return;
        }
        CalendarDialog dialog = new CalendarDialog();
        dialog.setDateControl(this);
        dialog.setDateControlTag(getReqKey());
        dialog.setListner(millis -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            // Locale.US keeps the formatted digits ASCII, so the text parses back with the same
            // pattern.
            text.setText(new SimpleDateFormat(FORMAT, Locale.US).format(calendar.getTime()));
            validate();
            onUserChange();
            // The listener is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
        dialog.show(activity.getSupportFragmentManager(), "calendar");
    }

    public Calendar getDate() {
        try {
            Calendar calendar = Calendar.getInstance();
            // Text that does not match the pattern, such as an empty hint-only field, throws
            // ParseException and gives null.
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(getValue()));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String getValue() {
        return text.getText().toString();
    }
}
