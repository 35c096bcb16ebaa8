package obnonia.qlmobile.ui;

import android.app.Activity;

/** The Hong Kong stock list screen. This code only names it. */
public class HongkongList extends Activity {
}
