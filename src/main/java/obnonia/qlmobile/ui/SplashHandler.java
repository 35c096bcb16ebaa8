/*
 * A Handler always bound to the main looper, whatever thread builds it; the activity argument is
 * not kept.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The splash screen's handler: runs on the main thread; the screen overrides handleMessage.
 */
public class SplashHandler extends Handler {
	public SplashHandler(Activity activity) {
		super(Looper.getMainLooper());
	}
}
