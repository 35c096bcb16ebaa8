package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;

/** The US stock buy/sell screen. This code only names it. */
public class US_TradeBuySellActivity extends Activity {
}
