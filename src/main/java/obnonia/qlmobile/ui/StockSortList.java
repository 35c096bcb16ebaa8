package obnonia.qlmobile.ui;

import android.app.Activity;

/** The stock ranking screen. This code only names it. */
public class StockSortList extends Activity {
}
