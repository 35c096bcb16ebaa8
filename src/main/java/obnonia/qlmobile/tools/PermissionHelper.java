/*
 * Asks for runtime permissions and delivers one callback. requestPermissions checks each
 * permission and answers at once when none is missing. Otherwise it stores the callback under its
 * request code and asks the system only for the missing permissions. The activity must forward its
 * result to onRequestPermissionsResult, which removes the callback and calls it.
 */
package obnonia.qlmobile.tools;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions. A request whose permissions are all held calls onGranted at once;
 * otherwise the answer comes back through the activity's onRequestPermissionsResult, which hands
 * it to {@link #onRequestPermissionsResult}.
 */
public class PermissionHelper {
    /**
     * The map is static, so a callback outlives the activity instance; a second request with the
     * same code replaces the first callback.
     */
    private static final Map<Integer, PermissionCallback> pending = new HashMap<Integer, PermissionCallback>();

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
            PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        pending.put(requestCode, callback);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /** onGranted when every permission asked for was granted, else onDenied. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.remove(requestCode);
        // Unknown codes and repeated results are ignored, since the callback is removed on its
        // first use.
        if (callback == null) {
            return;
        }
        // An empty result means the request was cancelled.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
