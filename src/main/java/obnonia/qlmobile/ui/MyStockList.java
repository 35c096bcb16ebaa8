package obnonia.qlmobile.ui;

import android.app.Activity;

/** The self-selected stock list screen (自选). This code only names it. */
public class MyStockList extends Activity {
}
