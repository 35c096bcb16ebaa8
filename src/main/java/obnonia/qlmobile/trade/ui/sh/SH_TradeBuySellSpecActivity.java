package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;

/** The A-share special buy/sell screen. This code only names it. */
public class SH_TradeBuySellSpecActivity extends Activity {
}
