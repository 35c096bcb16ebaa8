package obnonia.qlmobile.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times shown on screen. */
public class TimeUtil {
    /** The current time as yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
