package obnonia.qlmobile.ui;

import android.app.Activity;

/** The mail screen. This code only names it. */
public class MailActivity extends Activity {
}
