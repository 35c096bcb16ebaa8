package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;

/** The margin query screen. This code only names it. */
public class RR_TradeQueryActivity extends Activity {
}
