package obnonia.qlmobile.trade.fund;

import android.app.Activity;

/** The fund order screen. This code only names it. */
public class OrderPlaceActivity extends Activity {
}
