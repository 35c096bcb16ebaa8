package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;

/** The margin (融资融券) buy/sell screen. This code only names it. */
public class RR_TradeBuySellActivity extends Activity {
}
