/*
 * Stand-in for the obfuscated outside class android.support.v4.app.a_2 (a runtime permission
 * check), which no served package holds under this name. It hands on to the framework's
 * Context.checkSelfPermission. FingerprintLoginHelper calls it only after the fingerprint
 * manager found a sensor, which needs Android M or later, where that method exists.
 */
package android.support.v4.app;

import android.content.Context;

public class a_2 {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app. */
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
