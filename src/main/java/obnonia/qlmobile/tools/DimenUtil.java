package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen measures. */
public class DimenUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
