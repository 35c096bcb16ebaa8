/*
 * Checks the date and time key, the number formatting with its rounding carries, and the field
 * extraction applied to comma- or bar-separated lines.
 */
package obnonia.qlmobile.tools;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextTimeUtilsTest {

    @Test
    public void dateTimeKeyIsTheGmt8DateAndTime() {
        // 2026-12-15 18:00:25 UTC
        SystemClock.setCurrentTimeMillis(1797357625000L);
        // 18:00:25 UTC plus eight hours is 02:00:25 on the next day. The key therefore unpacks to
        // that next day's date and to 20025 as the time, packed as hhmmss with no leading zero.
        long key = TextTimeUtils.currentDateTimeKey();
        assertEquals(20261216, TextTimeUtils.unpackDate(key));
        assertEquals(20025, TextTimeUtils.unpackTime(key));
    }

    @Test
    public void timesAndScaledValuesFormatWithTheirCarries() {
        // Times are hhmmss integers: 1500 is 0 h 15 min 0 s, and 93005 is 9 h 30 min 5 s.
        assertEquals("00:15:00", TimeFormatter.formatTime(1500));
        assertEquals("09:30:05", TimeFormatter.formatTime(93005));
        // formatScaled4 divides by 10^4 and rounds to the given number of decimals: 19999 is
        // 1.9999, which rounds to 2.00 with a carry into the whole part. formatScaled3 divides by
        // 10^3, so 12995 is 12.995 and rounds to 13.0.
        assertEquals("1.23", TextTimeUtils.formatScaled4(12345, 2));
        assertEquals("2.00", TextTimeUtils.formatScaled4(19999, 2));
        assertEquals("13.0", TextTimeUtils.formatScaled3(12995, 1));
    }

    @Test
    public void copyBytesStopsAtTheCount() {
        byte[] dest = new byte[8];
        assertEquals(3, TextTimeUtils.copyBytes(dest, 0, "abcdef".getBytes(), 0, 3));
        // Only the counted bytes are copied, so the fourth byte keeps its zero.
        assertEquals(0, dest[3]);
    }

    @Test
    public void extractLineCountsFieldsFromOneAndTrimsSpaces() {
        assertEquals("12", TextTimeUtils.extractLine(" 7| 12 |x", 2, '|'));
        // Fields are counted from 1, and 0 gives the first field as well; a field past the end
        // gives an empty string.
        assertEquals("7", TextTimeUtils.extractLine(" 7| 12 |x", 0, '|'));
        assertEquals("", TextTimeUtils.extractLine("a,b", 3, ','));
        // a newline ends the skip: the field after it is read instead
        assertEquals("c", TextTimeUtils.extractLine("a\nc,d", 2, ','));
    }

    @Test
    public void extractLineIntFallsBackOnAMissingOrBadField() {
        assertEquals(3, TextTimeUtils.extractLineInt("name,3", 2, ','));
        assertEquals(0, TextTimeUtils.extractLineInt("name,x", 2, ','));
        // extractLineInt gives 0 for a field that is not a number. The Or variant returns its
        // fallback, here 1, when the field is missing, and parses a field that is present, sign
        // included.
        assertEquals(1, TextTimeUtils.extractLineIntOr("name", 2, ',', 1));
        assertEquals(-5, TextTimeUtils.extractLineIntOr("name,-5", 2, ',', 1));
    }
}
