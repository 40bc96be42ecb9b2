/*
 * Checks NumberUtils' number formats and lenient parsers under Robolectric, whose ShadowLog
 * captures android.util.Log output. The parse test counts captured entries under the tag
 * Crashlytics that carry a NumberFormatException. That is how the Crashlytics stub's logException
 * writes a throwable, so the count depends on that stub and on ShadowLog keeping every entry made
 * during the test method.
 */
package ru.taltavia.faktura.multibank.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Issue 2: NumberUtils' formats and parsing as the screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    @Test
    public void sumsGroupByThousandsAndShowKopecksOnlyWhenThereAreAny() {
        // Expected strings group thousands with a space, use a comma for decimals, and drop the
        // fraction when there are no kopecks: 1500.0 gives "1 500", and BigDecimal 1000.00 gives
        // "1 000". Empty, unparseable or null input gives an empty string rather than an
        // exception.
        assertEquals("1 500", NumberUtils.formatSum(1500.0));
        assertEquals("1 500,50", NumberUtils.formatSum(1500.5));
        assertEquals("1 234 567,45", NumberUtils.formatSum(1234567.45));
        assertEquals("-1 234,50", NumberUtils.formatSum(-1234.5));
        assertEquals("1 234 567,45", NumberUtils.formatSum("1234567.45"));
        assertEquals("1 000", NumberUtils.formatSum(new BigDecimal("1000.00")));
        assertEquals("1 234,50", NumberUtils.formatSum(new BigDecimal("1234.5")));
        assertEquals("", NumberUtils.formatSum(""));
        assertEquals("", NumberUtils.formatSum("not a sum"));
        assertEquals("", NumberUtils.formatSum((Double) null));
    }

    @Test
    public void integerPercentDiscountAndCourseFormats() {
        assertEquals("12 345 678", NumberUtils.formatInteger(12345678));
        assertEquals("0", NumberUtils.formatInteger(Integer.valueOf(0)));
        assertEquals("", NumberUtils.formatInteger((Integer) null));

        // formatPercent keeps up to four decimals with a point (1.2345676543 gives 1.2346%), and
        // formatDiscount up to two (3.14159 gives 3.14%); both drop trailing zeros, so 3.0 gives
        // 3%.
        assertEquals("1.2346%", NumberUtils.formatPercent(1.2345676543));
        assertEquals("3%", NumberUtils.formatPercent(3.0));
        assertEquals("", NumberUtils.formatPercent(null));

        assertEquals("5%", NumberUtils.formatDiscount(5.0));
        assertEquals("3.14%", NumberUtils.formatDiscount(3.14159));
        assertEquals("", NumberUtils.formatDiscount(null));

        // Course values always show two to four decimals with a comma: 75.0 gives 75,00 and
        // 75.123456 gives 75,1235. Null gives null here, not the empty string the other formats
        // return.
        assertEquals("75,50", NumberUtils.formatCourseValue(75.5));
        assertEquals("75,00", NumberUtils.formatCourseValue(75.0));
        assertEquals("75,1235", NumberUtils.formatCourseValue(75.123456));
        assertNull(NumberUtils.formatCourseValue(null));
    }

    @Test
    public void badStringsGiveTheDefaultAndAreReported() {
        // The second argument is the fallback, as "1x" giving 7 shows. Only "12" and "2.5" parse,
        // so "1x", "abc", "1,5" and "bad" make the four reports counted below. "1,5" must fail on
        // its comma, and its result of 1.5 is the default.
        assertEquals(12, NumberUtils.parseInt("12", 0));
        assertEquals(7, NumberUtils.parseInt("1x", 7));
        assertEquals(-1L, NumberUtils.parseLong("abc", -1L));
        assertEquals(2.5, NumberUtils.parseDouble("2.5", 0d), 0);
        assertEquals(1.5, NumberUtils.parseDouble("1,5", 1.5), 0);
        assertNull(NumberUtils.parseDouble("bad", (Double) null));

        assertEquals(4, reportedParseErrors());

        // a missing value is not an error: the default, nothing reported
        assertEquals(3.0, NumberUtils.parseDouble(null, Double.valueOf(3.0)), 0);
        assertEquals(4, reportedParseErrors());
    }

    @Test
    public void zeroAndNegativeAllowForRoundingNoise() {
        // isZero and equals allow a small tolerance: 0.00000005 counts as zero, and 0.1 + 0.2
        // equals 0.3 despite binary rounding, but 0.001 is not zero.
        assertTrue(NumberUtils.isZero(0));
        assertTrue(NumberUtils.isZero(0.00000005));
        assertFalse(NumberUtils.isZero(0.001));
        assertTrue(NumberUtils.equals(0.1 + 0.2, 0.3));

        // isNegative uses the same tolerance: -0.00000001 lies inside it and is not negative,
        // while -0.01 is.
        assertTrue(NumberUtils.isNegative(-0.01));
        assertFalse(NumberUtils.isNegative(-0.00000001));
        assertFalse(NumberUtils.isNegative(0));
        assertFalse(NumberUtils.isNegative(5));
    }

    /**
     * Other entries under the same tag, such as plain Crashlytics.log messages, carry no
     * NumberFormatException and are not counted.
     */
    private static long reportedParseErrors() {
        return ShadowLog.getLogsForTag("Crashlytics").stream()
                .filter(log -> log.throwable instanceof NumberFormatException).count();
    }
}
