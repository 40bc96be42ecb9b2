/*
 * Drives the period dialog inside a launched MainActivity, against a freshly reset stub server,
 * and checks what it reports. setUp shows the dialog with no period set, idles the main looper so
 * its view exists, and installs a listener that records each report. Each test moves the shared
 * DatePicker, reads the start and end labels, and presses OK or clear through click(). A test can
 * then compare the whole `reported` list as one string.
 */
package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.dialog.calendar.PeriodDialog;

import static org.robolectric.Shadows.shadowOf;

/** Issue 12: PeriodDialog through its own public calls, shown in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PeriodDialogTest {

    /**
     * Each listener call adds "name startDay endDay", so an incomplete period reads "[null 0 0]".
     */
    private final List<String> reported = new ArrayList<>();
    private PeriodDialog dialog;
    private DatePicker picker;

    @Before
    public void setUp() {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = new PeriodDialog();
        // Neither end is set yet, so the first picker change fills the start.
        dialog.setPeriod(null, null, "operations", false);
        dialog.setListener((name, startMs, endMs) -> reported.add(name + " " + day(startMs) + " " + day(endMs)));
        dialog.show(activity.getSupportFragmentManager(), "period");
        shadowOf(Looper.getMainLooper()).idle();
        picker = dialog.requireView().findViewById(R.id.date_picker);
    }

    /**
     * Zero is printed as "0", which is how an unset bound arrives; any other time becomes
     * day.month in the local zone, unpadded, e.g. 1 March gives "1.3".
     */
    private static String day(long ms) {
        if (ms == 0) {
            return "0";
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        // Calendar.MONTH counts from zero, hence the +1.
        return c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1);
    }

    private String text(int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getCurrentTextColor();
    }

    private void click(int id) {
        dialog.requireView().findViewById(id).performClick();
        // Idling runs the work the click posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startThenEndIsReportedWithItsName() {
        // The label being filled shows this colour; it moves from start to end once the start is
        // chosen.
        int active = dialog.getResources().getColor(R.color.logo_btn_bg);
        assertEquals(active, color(R.id.text_start));
        picker.updateDate(2024, Calendar.MARCH, 1);
        assertEquals("01.03.2024", text(R.id.text_start));
        assertEquals(active, color(R.id.text_end));
        picker.updateDate(2024, Calendar.MARCH, 31);
        assertEquals("31.03.2024", text(R.id.text_end));
        click(R.id.button_ok_period);
        // A full month, 1 to 31 March, is named by month and year, unlike the partial range in the
        // last test.
        assertEquals("[Март 2024 1.3 31.3]", reported.toString());
        assertTrue(dialog.isRemoving() || dialog.getDialog() == null);
    }

    @Test
    public void incompletePeriodIsReportedAsNullAndZeros() {
        picker.updateDate(2024, Calendar.MARCH, 5);
        click(R.id.button_ok_period);
        // With only a start chosen, OK reports no name and both times as zero.
        assertEquals("[null 0 0]", reported.toString());
    }

    @Test
    public void clearResetsBothEndsAndBounds() {
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.updateDate(2024, Calendar.APRIL, 10);
        // Once the end is set, the picker's maximum is that end.
        assertEquals(day(picker.getMaxDate()), "10.4");
        click(R.id.button_clear_period);
        assertEquals(dialog.getString(R.string.period_start), text(R.id.text_start));
        assertEquals(dialog.getString(R.string.period_end), text(R.id.text_end));
        // Clear restores both picker bounds: the minimum to the constant, the maximum to today.
        assertEquals(PeriodDialog.MIN_NUL_PERIOD_VALUE, picker.getMinDate());
        assertEquals(day(System.currentTimeMillis()), day(picker.getMaxDate()));
        click(R.id.button_ok_period);
        assertEquals("[null 0 0]", reported.toString());
    }

    @Test
    public void startAfterChosenEndDropsTheEnd() {
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.updateDate(2024, Calendar.MARCH, 10);
        // Tapping the start label switches the picker back to editing the start.
        click(R.id.text_start);
        // the picker reports a start past the end (its bound is the end)
        dialog.onDateChanged(picker, 2024, Calendar.MARCH, 20);
        assertEquals("20.03.2024", text(R.id.text_start));
        // The end label falls back to its placeholder text.
        assertEquals(dialog.getString(R.string.period_end), text(R.id.text_end));
        picker.updateDate(2024, Calendar.MARCH, 25);
        click(R.id.button_ok_period);
        // The next change fills the end again, and this partial range is named "from – to".
        assertEquals("[20.03.2024 – 25.03.2024 20.3 25.3]", reported.toString());
    }
}
