/*
 * Shows a message briefly on screen with Toast.LENGTH_SHORT, one static call per message.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.widget.Toast;

/** Short on-screen messages. */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
