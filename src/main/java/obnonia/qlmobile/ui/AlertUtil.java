/*
 * Keeps a single static popup: showAlert closes whichever one is showing before it builds and
 * shows a new one that has only an OK button.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;

/** The app's message popup: one at a time, a new one replaces the one showing. */
public class AlertUtil {
    private static AlertDialog popup;

    public static void showAlert(Context context, String title, String msg) {
        dismissPopup();
        popup = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", null).create();
        popup.show();
    }

    public static boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public static void dismissPopup() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
        // The reference is cleared even when the popup was already closed, so isPopupShowing stays
        // false until the next showAlert.
        popup = null;
    }
}
