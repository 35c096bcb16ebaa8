package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;

/** The margin holdings screen. This code only names it. */
public class RR_TradeKeepActivity extends Activity {
}
