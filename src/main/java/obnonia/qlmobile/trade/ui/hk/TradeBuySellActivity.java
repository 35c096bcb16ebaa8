package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;

/** The HK stock buy/sell screen. This code only names it. */
public class TradeBuySellActivity extends Activity {
}
