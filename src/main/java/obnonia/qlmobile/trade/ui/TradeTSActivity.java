package obnonia.qlmobile.trade.ui;

import android.app.Activity;

/** The trade settings screen 调整资料 (menu entry 121). This code only names it: it shows its title. */
public class TradeTSActivity extends Activity {
}
