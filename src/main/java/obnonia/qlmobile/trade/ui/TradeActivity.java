package obnonia.qlmobile.trade.ui;

import android.app.Activity;

/** The trade menu screen. This code only names it. */
public class TradeActivity extends Activity {
}
