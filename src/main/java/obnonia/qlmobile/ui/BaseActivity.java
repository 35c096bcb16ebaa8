/*
 * Common base of the app's screens: onCreate fills app and activity for subclasses, which
 * therefore must call super.onCreate before using them. handler and dialog start as null, for
 * subclasses to assign. Permission results go to the platform first and then to PermissionHelper.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.PermissionHelper;

/**
 * Base of the app's screens: the application, the activity, its handler and its open dialog.
 */
public class BaseActivity extends Activity {
	protected QLMobile app;
	protected Activity activity;
	/**
	 * SMSActivity and System_LoginActivity assign this at the end of their onCreate and install it
	 * on the application only when their button is tapped.
	 */
	protected Handler handler;
	protected AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (QLMobile) getApplication();
		activity = this;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
