package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;

/** The A-share holdings screen. This code only names it. */
public class SH_TradeKeepActivity extends Activity {
}
