package obnonia.qlmobile.trade.fund;

import android.app.Activity;

/** The fund trade tab host. This code only names it. */
public class TradeTabHost_Fund extends Activity {
}
