/*
 * A single static instance holds the context, which stays null until init is called.
 */
package obnonia.qlmobile.tools;

import android.content.Context;

/** Holds the application context for the app's resources; set once at start-up. */
public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();
    private Context context;

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton keeps no
        // activity alive.
        this.context = context.getApplicationContext();
    }
}
