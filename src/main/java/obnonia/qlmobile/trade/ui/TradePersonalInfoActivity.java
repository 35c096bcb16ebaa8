package obnonia.qlmobile.trade.ui;

import android.app.Activity;

/** The trade settings screen 修改客户信息 (menu entry 122). This code only names it: it shows its title. */
public class TradePersonalInfoActivity extends Activity {
}
