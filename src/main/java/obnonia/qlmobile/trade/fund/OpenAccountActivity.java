package obnonia.qlmobile.trade.fund;

import android.app.Activity;

/** The fund account opening screen. This code only names it. */
public class OpenAccountActivity extends Activity {
}
