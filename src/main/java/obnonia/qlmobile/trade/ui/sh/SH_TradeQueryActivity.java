package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;

/** The A-share trade query screen. This code only names it. */
public class SH_TradeQueryActivity extends Activity {
}
