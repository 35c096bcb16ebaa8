package obnonia.qlmobile.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
    public static String formatTime(int timeInt) {
        String timeStr = String.valueOf(timeInt);
        // A time like 93005 loses its leading zero as an int, so it is padded to "093005" and
        // prints as "09:30:05".
        if (timeStr.length() == 5) {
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
