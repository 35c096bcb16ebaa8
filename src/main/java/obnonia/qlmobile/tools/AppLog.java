/*
 * Sends the app's log lines to android.util.Log with one static method per level. Each method
 * passes the tag and message straight through; the info overload without a tag writes under the
 * fixed tag "QLMobile".
 */
package obnonia.qlmobile.tools;

import android.util.Log;

/**
 * The app's log: one method per level, all through android.util.Log.
 */
public class AppLog {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String msg) {
        Log.i("QLMobile", msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
