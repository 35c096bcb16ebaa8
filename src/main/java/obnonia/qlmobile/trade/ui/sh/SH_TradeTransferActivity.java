package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;

/** The A-share bank transfer screen. This code only names it. */
public class SH_TradeTransferActivity extends Activity {
}
