package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;

/** The margin trade menu screen. This code only names it. */
public class RZRQTradeActivity extends Activity {
}
