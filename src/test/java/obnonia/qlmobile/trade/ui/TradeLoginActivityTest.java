/*
 * Exercises the trade login screen, opened from child 4 of the main menu. It covers a good login
 * up to the risk notice, accepting or rejecting the notice, a wrong password, and empty fields
 * refused with no connection made. It also covers the lock, timeout and disconnect dialogs,
 * back-to-quit, and the HK quote rights prompt that leads to the quote login. screen() reads the
 * current activity again on each call, so the helpers act on what is shown now.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.ui.System_LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class TradeLoginActivityTest extends TradePagesTestBase {

    @Before
    public void openLogin() throws Exception {
        // the trade tab opens on the trade login
        main.menuGroup.getChildAt(4).performClick();
        // Waiting here lets every case cast screen() to TradeLoginActivity.
        assertTrue(host.runUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof TradeLoginActivity));
    }

    private TradeLoginActivity screen() {
        return (TradeLoginActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    private void logIn(String account, String password) {
        TradeLoginActivity login = screen();
        ((EditText) login.findViewById(R.id.edit_user)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    private static boolean riskNoticeShown() {
        return titled("风险及网络保安提示");
    }

    @Test
    public void loginThenAcceptingTheRiskNoticeOpensTheTradeScreens() throws Exception {
        logIn("10001", "111111");
        assertTrue(host.runUntil(TradeLoginActivityTest::riskNoticeShown));
        // Before the notice is answered, the session already holds the account and shareholder
        // data from the login reply, and the city comes from the city server started with 香港.
        assertEquals("880010001", app.tradeSessionHelper.sessionAccount);
        assertEquals("H00010001", app.tradeSessionHelper.getShareholderAccount(9));
        assertEquals("香港", app.cityName);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof TradeTabHost_Trade));
        assertTrue(app.tradeLoggedIn);
    }

    @Test
    public void rejectingTheRiskNoticeClosesTheConnection() throws Exception {
        logIn("10001", "111111");
        assertTrue(host.runUntil(TradeLoginActivityTest::riskNoticeShown));
        // The connection is up once the notice shows, so the rejection is what closes it.
        assertTrue(app.sdk.isConnected());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.runUntil(() -> !app.sdk.isConnected()));
        assertFalse(app.tradeLoggedIn);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        logIn("10001", "000000");
        assertTrue(host.runUntil(() -> dialog() != null && dialog().isShowing()
                && "帐号或密码错误".equals(shadowOf(dialog()).getMessage().toString())));
        assertFalse(app.tradeLoggedIn);
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedOnTheScreen() throws Exception {
        logIn("", "111111");
        assertEquals("输入账户不能为空！", ShadowToast.getTextOfLatestToast());
        logIn("10001", "");
        assertEquals("输入密码不能为空！", ShadowToast.getTextOfLatestToast());
        // Both refusals are toasts and no connection was made, so nothing reached the server.
        assertFalse(app.sdk.isConnected());
    }

    @Test
    public void lockTimeoutAndDisconnectShowTheirDialogs() throws Exception {
        // With lockTimeout at 0, the login ends on the lock dialog and no connection remains.
        // Message 203 is then sent straight to loginHandler to bring up the timeout dialog.
        app.lockTimeout = 0;
        logIn("10001", "111111");
        assertTrue(host.runUntil(() -> titled(app.getString(R.string.trade_lock_title))));
        assertFalse(app.sdk.isConnected());
        screen().loginHandler.sendEmptyMessage(203);
        assertTrue(host.runUntil(() -> titled(app.getString(R.string.trade_timeout_title))));
        // With 30 restored, the login reaches the risk notice again; stopping the trade server
        // then brings up the disconnect dialog.
        app.lockTimeout = 30;
        logIn("10001", "111111");
        assertTrue(host.runUntil(TradeLoginActivityTest::riskNoticeShown));
        trade.stop();
        assertTrue(host.runUntil(() -> titled(app.getString(R.string.trade_disconnect_title))));
    }

    @Test
    public void backAsksBeforeQuitting() {
        // Called directly rather than dispatched; the exit prompt must show at once, without
        // running the looper.
        screen().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(titled(app.getString(R.string.prompt_exit)));
    }

    @Test
    public void quoteRightsPromptLeadsToTheQuoteLogin() throws Exception {
        // With hkLoginDlg set to 1, onResume shows the quote rights dialog that is read below as
        // the latest dialog.
        app.hkLoginDlg = 1;
        screen().onResume();
        // a guest has delayed HK quotes
        assertEquals("游客", ((TextView) screen().findViewById(R.id.trade_login_status_name)).getText().toString());
        assertEquals("延时港股", ((TextView) screen().findViewById(R.id.trade_login_has_hk_right_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.trade_login_dialog_commit).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof System_LoginActivity));
        // No ids are used on the quote login form: its first layout holds the account edit, the
        // password edit and the login button at children 0, 1 and 2.
        LinearLayout form = (LinearLayout) ((ViewGroup) host.current.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("demo");
        ((EditText) form.getChildAt(1)).setText("111111");
        form.getChildAt(2).performClick();
        // The form finishing marks the quote login as done; the account key and HK rights level 1
        // are checked after it.
        assertTrue(host.runUntil(host.current::isFinishing));
        assertEquals("demo", app.accountKey);
        assertEquals(1, app.rightsLevelHk);
    }
}
