package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;

/** The A-share buy/sell screen. This code only names it. */
public class SH_TradeBuySellActivity extends Activity {
}
