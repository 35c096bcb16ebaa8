package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;

/** The HK holdings screen. This code only names it. */
public class TradeKeepActivity extends Activity {
}
