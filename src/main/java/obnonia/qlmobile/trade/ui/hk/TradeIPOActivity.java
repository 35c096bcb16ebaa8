package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;

/** The HK IPO screen. This code only names it. */
public class TradeIPOActivity extends Activity {
}
