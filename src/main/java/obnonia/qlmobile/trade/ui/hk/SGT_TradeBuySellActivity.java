package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;

/** The 深股通 buy/sell screen. This code only names it. */
public class SGT_TradeBuySellActivity extends Activity {
}
