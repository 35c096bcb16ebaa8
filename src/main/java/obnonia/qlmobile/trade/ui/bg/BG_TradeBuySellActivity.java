package obnonia.qlmobile.trade.ui.bg;

import android.app.Activity;

/** The B-share buy/sell screen. This code only names it. */
public class BG_TradeBuySellActivity extends Activity {
}
