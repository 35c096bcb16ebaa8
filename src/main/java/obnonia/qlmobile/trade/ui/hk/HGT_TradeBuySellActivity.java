package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;

/** The 沪股通 buy/sell screen. This code only names it. */
public class HGT_TradeBuySellActivity extends Activity {
}
