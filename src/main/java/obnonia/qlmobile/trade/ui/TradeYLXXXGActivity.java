package obnonia.qlmobile.trade.ui;

import android.app.Activity;

/** The trade settings screen 预留信息修改 (menu entry 124). This code only names it: it shows its title. */
public class TradeYLXXXGActivity extends Activity {
}
