/*
 * These tests drive the trade settings screen after the base class logs in as 10001, tapping
 * preferences by key. Password changes go through `change`, which opens the type chooser, fills
 * the form and lets posted work run. Results are read from the latest alert dialog through
 * `shows`, or from the latest toast. Re-login goes through `logIn`, which expects the login screen
 * in the main tab. `settings` is a fresh screen started before every test.
 */
package obnonia.qlmobile.trade.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.PasswordCipher;
import obnonia.qlmobile.tools.PrefStore;

/** Settings after the login of 10001 (login password 111111, trade 222222). */
@RunWith(RobolectricTestRunner.class)
public class TradeSettingPreferenceTest extends TradePagesTestBase {
    /**
     * `RISK` is the dialog title that follows a successful login; `DONE` is the message after a
     * password change succeeds.
     */
    private static final String RISK = "风险及网络保安提示", DONE = "密码修改成功！";
    /**
     * The same key names the preference and the entry stored in the "trade_setting" shared
     * preferences.
     */
    private static final String TIMEOUT = "list_trade_setting_lock_password_timeout";
    /**
     * The order matches the arguments of `change`: old, new and confirm for the trade password,
     * then the same three for the login password. A trade-only change fills just the first three.
     */
    private static final int[] FIELDS = {R.id.old_password_trade, R.id.new_password_trade, R.id.confirm_password_trade,
            R.id.old_password_login, R.id.new_password_login, R.id.confirm_password_login};
    private TradeSettingPreference settings;

    @Before
    public void openSettings() throws Exception {
        login("10001", "111111");
        settings = (TradeSettingPreference) host.start(new Intent(main, TradeSettingPreference.class));
    }

    private Object tab() {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private void logIn(String password) throws InterruptedException {
        // Waits for the login screen, which proves the previous step led there.
        assertTrue(host.runUntil(() -> tab() instanceof TradeLoginActivity));
        TradeLoginActivity login = (TradeLoginActivity) tab();
        ((EditText) login.findViewById(R.id.edit_user)).setText("10001");
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // Waits for either outcome, so a refused password does not hang until the timeout.
        assertTrue(host.runUntil(() -> shows(RISK) || shows("帐号或密码错误")));
    }

    private static boolean shows(String text) {
        AlertDialog d = dialog();
        // Concatenating with "" turns a null title or message into "null" instead of throwing, and
        // the test matches on either the title or the message.
        return d != null && d.isShowing() && (text.equals("" + shadowOf(d).getTitle()) || text.equals("" + shadowOf(d).getMessage()));
    }

    private void tap(String key) {
        // Clicks the preference as the screen would, so its click handlers and intents run.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
    }

    private void opens(String key, Class<?> screen) {
        tap(key);
        // Checks only the class of the next started activity, which Robolectric records without
        // launching it.
        assertEquals(screen.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** [f_3020] type (0 both, 1 trade), then trade and login passwords. */
    private void change(int type, String... passwords) {
        tap("change_password_preference");
        // Item `type` is picked from the first dialog; the form that replaces it becomes the
        // latest dialog.
        shadowOf(dialog()).clickOnItem(type);
        AlertDialog form = dialog();
        for (int i = 0; i < passwords.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(passwords[i]);
        }
        form.getButton(BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted validation, so a toast is already there when
        // `change` returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newPasswordsLogInOldOnesNot() throws Exception {
        // Trade 222222 becomes 654321 and login 111111 becomes 123456, each with a matching
        // confirmation.
        change(0, "222222", "654321", "654321", "111111", "123456", "123456");
        assertTrue(host.runUntil(() -> shows(DONE)));
        dialog().getButton(BUTTON_POSITIVE).performClick();
        // `logIn` first waits for the login tab, so answering the success dialog must lead there.
        logIn("111111");
        assertTrue(shows("帐号或密码错误"));
        // The remembered login password is stored encrypted under the account's key; it must
        // decrypt with `app.apiKey` to the new password.
        String saved = new PrefStore(app, "recent_account").getString("10001_tradeLoginPassword");
        assertEquals("123456", PasswordCipher.decrypt(app.apiKey, saved));
        logIn("123456");
        assertTrue(shows(RISK));
    }

    @Test
    public void wrongInputIsRefused() throws Exception {
        // An empty old password is refused by a toast, so no request is sent.
        change(1, "", "654321", "654321");
        assertEquals("请输入原密码！", ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation is likewise refused locally.
        change(1, "222222", "654321", "654320");
        assertEquals("确认密码与新密码不一致,请重新输入！", ShadowToast.getTextOfLatestToast());
        // A wrong old password passes the local checks and is refused in the reply dialog.
        change(1, "000000", "654321", "654321");
        assertTrue(host.runUntil(() -> shows("原密码错误")));
        change(1, "222222", "654321", "654321");
        assertTrue(host.runUntil(() -> shows(DONE)));
    }

    @Test
    public void reloginClosesSessionPerOrderConfirmIsKept() throws Exception {
        // Tapping the checkbox turns `passwordCommit` off.
        tap("checkbox_trade_setting_password_commit");
        assertFalse(app.passwordCommit);
        app.passwordCommit = true;
        // Before the re-login, the flag is turned back on so the login can be seen to reset it;
        // re-login drops the SDK connection at once.
        tap("relogin_preference");
        assertFalse(app.sdk.isConnected());
        logIn("111111");
        // After logging in again, the flag and the dialog checkbox are both off.
        assertFalse(app.passwordCommit || ((CheckBox) dialog().findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void chosenLockTimeoutIsUsedAndKept() throws Exception {
        tap(TIMEOUT);
        // Item 0 of the timeout list gives a 5 in both the app and the stored preference, as
        // asserted below.
        shadowOf(dialog()).clickOnItem(0);
        dialog().dismiss(); // posted on a window not laid out here
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, app.lockTimeout);
        // The timeout is stored as a string.
        assertEquals("5", app.getSharedPreferences("trade_setting", 0).getString(TIMEOUT, ""));
    }

    @Test
    public void tradeMenuOpensTheSettings() throws Exception {
        // [m_股票] 设置: its one function, 交易设置
        ((TradeTabHost_Trade) tab()).menuGroup1.getChildAt(6).performClick();
        // The menu must start a new settings screen, not show the one opened in setup.
        assertTrue(host.runUntil(() -> host.current instanceof TradeSettingPreference && host.current != settings));
        assertTrue(host.screen(), host.screen().contains(" 修改密码 交易锁定时间选择 "));
        // back from the settings, the same entry opens them again
        Object first = host.current;
        ((TradeTabHost_Trade) tab()).menuGroup1.getChildAt(6).performClick();
        // A second tap starts yet another instance, so the entry keeps working after the first
        // screen is left.
        assertTrue(host.runUntil(() -> host.current instanceof TradeSettingPreference && host.current != first));
    }

    @Test
    public void otherEntriesOpenTheirScreens() {
        opens("tszl_sqqx_preference", TradeTSActivity.class);
        opens("tszl_xgkhxx_preference", TradePersonalInfoActivity.class);
        opens("login_ylxxxg_preference", TradeYLXXXGActivity.class);
        tap("login_cxhxxx_preference");
        // The login-information entry shows a dialog whose message includes the account.
        assertTrue(shows("登录信息") && ("" + shadowOf(dialog()).getMessage()).contains("10001"));
    }

    @Test
    public void lockTimeoutDisconnectLeadToLogin() throws Exception {
        // With a lock timeout of 0, the next password request raises the 交易锁定 dialog.
        app.lockTimeout = 0;
        change(1, "000000", "654321", "654321");
        assertTrue(host.runUntil(() -> shows("交易锁定")));
        // The handler is driven directly with two message codes, each checked by the dialog it
        // raises.
        settings.messageHandler.sendEmptyMessage(203);
        assertTrue(host.runUntil(() -> shows("交易超时")));
        settings.messageHandler.sendEmptyMessage(204);
        assertTrue(host.runUntil(() -> shows("连接断开")));
        assertFalse(settings.isFinishing()); // the screen stays until the dialog is answered
        dialog().getButton(BUTTON_POSITIVE).performClick();
        // The screen finishes only once the disconnect dialog is answered and the login tab is
        // current.
        assertTrue(host.runUntil(() -> tab() instanceof TradeLoginActivity && settings.isFinishing()));
    }
}
