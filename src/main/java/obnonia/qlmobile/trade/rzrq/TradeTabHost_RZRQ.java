package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;

/** The margin trade tab host. This code only names it. */
public class TradeTabHost_RZRQ extends Activity {
}
