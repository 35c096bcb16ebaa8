package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;

/** The margin special buy/sell screen. This code only names it. */
public class RR_TradeBuySellSpecActivity extends Activity {
}
