/*
 * A single instance created when the class loads. init stores the application context, not the one
 * passed in, so an Activity passed in is not retained.
 */
package obnonia.qlmobile.manager;

import android.content.Context;

/** App-wide services, set up once from QLMobile.onCreate with the application context. */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private Context context;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
