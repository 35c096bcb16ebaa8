package obnonia.qlmobile.trade.finance;

import android.app.Activity;

/** The wealth-management (理财) trade tab host. This code only names it. */
public class TradeTabHost_Finance extends Activity {
}
