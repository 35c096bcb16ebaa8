package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report client (com.tencent.bugly:crashreport). The served AAR sends its
 * reports to its maker's servers, which no run here may reach, and its native part loads on no
 * desktop JVM, Arm or x86; so crashes are left to Android's own log.
 */
public class CrashReport {

    /**
     * Only logs; unlike Bugly's real call, it ignores context and debug and starts no crash
     * capture.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "crash reports stay in the log here (app id " + appId + ")");
    }
}
