package obnonia.qlmobile.ui;

import android.app.Activity;

/** The single-stock quote screen. This code only names it. */
public class StockInfoActivity extends Activity {
}
