package obnonia.qlmobile.ui;

import android.app.Activity;

/** The quote system login (行情登录) opened from the trade login's HK quote rights. This code only names it: it shows its title. */
public class System_LoginActivity extends Activity {
}
