package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;

/** The HK trade query screen. This code only names it. */
public class TradeQueryActivity extends Activity {
}
