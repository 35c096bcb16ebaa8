package obnonia.qlmobile.ui;

import android.app.Activity;

/** The news detail screen. This code only names it. */
public class InfoDetailActivity extends Activity {
}
