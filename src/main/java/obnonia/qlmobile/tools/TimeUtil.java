/*
 * Gives the current time, and days counted back from today, as formatted text or as DateParts;
 * every date path goes through dayBefore.
 */
package obnonia.qlmobile.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times shown on screen. */
public class TimeUtil {
    /** The current time as yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        // A new formatter is made per call, since SimpleDateFormat instances are not thread-safe;
        // Locale.US keeps the digits Western.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Today. */
    public static DateParts getCurrentDate() {
        return getDateByOffset(0);
    }

    /** The day daysBack days before today. */
    public static DateParts getDateByOffset(int daysBack) {
        Calendar day = dayBefore(daysBack);
        DateParts parts = new DateParts();
        parts.year = day.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, matching DateParts.
        parts.month = day.get(Calendar.MONTH);
        parts.day = day.get(Calendar.DAY_OF_MONTH);
        return parts;
    }

    /** The day daysBack days before today in the SimpleDateFormat pattern. */
    public static String formatDate(int daysBack, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(dayBefore(daysBack).getTime());
    }

    /** Today in the SimpleDateFormat pattern. */
    public static String formatCurrent(String pattern) {
        return formatDate(0, pattern);
    }

    private static Calendar dayBefore(int daysBack) {
        Calendar day = Calendar.getInstance();
        // Calendar rolls the month and year over: 1 day back from March 1 gives the last day of
        // February, and a negative daysBack gives a later day.
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        return day;
    }
}
