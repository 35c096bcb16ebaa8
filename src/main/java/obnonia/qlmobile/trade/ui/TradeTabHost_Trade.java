package obnonia.qlmobile.trade.ui;

import android.app.Activity;

/** The stock trade tab host. This code only names it. */
public class TradeTabHost_Trade extends Activity {
}
