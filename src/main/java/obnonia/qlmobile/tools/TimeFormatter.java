package obnonia.qlmobile.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
    public static String formatTime(int timeInt) {
        String timeStr = String.valueOf(timeInt);
        // A time like 93005 or 1500 loses its leading zeros as an int, so it is padded to
        // "093005" or "001500" and prints as "09:30:05" or "00:15:00".
        while (timeStr.length() < 6) {
            timeStr = "0" + timeStr;
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat inputFormat = new SimpleDateFormat("HHmmss");
        try {
            Date date = inputFormat.parse(timeStr);
            return outputFormat.format(date);
        } catch (ParseException e) {
            // Unparsable input prints the stack trace and yields an empty string.
            e.printStackTrace();
            return "";
        }
    }
}
