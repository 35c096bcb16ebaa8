package obnonia.qlmobile.trade.ui;

import android.app.Activity;

/** The dynamic token sync screen (口令同步) of the trade login. This code only names it: it shows its title. */
public class TradeDTKLActivity1 extends Activity {
}
