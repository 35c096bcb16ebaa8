package obnonia.qlmobile.trade.fund;

import android.app.Activity;

/** The fund trade screen. This code only names it. */
public class FundTradeActivity extends Activity {
}
