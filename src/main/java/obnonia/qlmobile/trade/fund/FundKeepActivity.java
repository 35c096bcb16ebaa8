package obnonia.qlmobile.trade.fund;

import android.app.Activity;

/** The fund holdings screen. This code only names it. */
public class FundKeepActivity extends Activity {
}
