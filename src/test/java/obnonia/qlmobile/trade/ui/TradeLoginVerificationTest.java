/*
 * Runs the two-step verification that follows a trade login. It chooses SMS or email, sends a
 * code, enters a wrong code and then the right one, and resends after the countdown. It then
 * checks the password warnings that follow: an expiry warning that offers a change now, or a rules
 * message that leads to the settings. Each case starts as 10002 at the prompt for the send way,
 * and account records whose code the trade server is asked for.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import obnonia.qlmobile.gf.hk.R;

/**
 * Two-step verification after the trade login of 10002, whose password expires in 5 days, or of
 * 10004, whose password doesn't keep the rules.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginVerificationTest extends TradePagesTestBase {
    /**
     * Set by logIn, so send can check that the trade server issued a code to the account logging
     * in.
     */
    private String account;

    @Before
    public void logInTo10002() throws Exception {
        main.menuGroup.getChildAt(4).performClick();
        assertTrue(host.runUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof TradeLoginActivity));
        logIn("10002", "333333");
    }

    /** Logs the account in on the trade login screen; returns once it asks where to send the code. */
    private void logIn(String user, String password) throws InterruptedException {
        account = user;
        TradeLoginActivity login = (TradeLoginActivity) main.getLocalActivityManager().getCurrentActivity();
        ((EditText) login.findViewById(R.id.edit_user)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        assertTrue(host.runUntil(() -> titled("请选择验证码的发送方式")));
    }

    /** Presses send in the contact dialog and returns the code dialog once the code is sent. */
    private AlertDialog send() throws InterruptedException {
        AlertDialog contacts = dialog();
        // In this dialog the negative button is the one that sends.
        contacts.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the code dialog, not the progress that shows while the code is sent
        assertTrue(host.runUntil(() -> dialog().isShowing() && dialog().findViewById(R.id.fa_verification_code_et) != null));
        assertFalse(trade.verificationCode(account).isEmpty());
        return dialog();
    }

    private void enter(AlertDialog codeDialog, String code) {
        ((EditText) codeDialog.findViewById(R.id.fa_verification_code_et)).setText(code);
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void smsCodeWrongThenRightGoesOnToTheRiskNotice() throws Exception {
        AlertDialog codeDialog = send();
        assertEquals("13800000002", trade.lastRequest(41, 17).GetFieldValueStr(1967));
        // Picks a code that cannot match: 111111 if the real one is 000000, otherwise 000000.
        enter(codeDialog, "000000".equals(trade.verificationCode("10002")) ? "111111" : "000000");
        assertTrue(host.runUntil(() -> titled("提示") && "验证码错误，请重新输入".equals(shadowOf(dialog()).getMessage().toString())));
        // A wrong code leaves the code dialog open for another try.
        assertTrue(codeDialog.isShowing());
        enter(codeDialog, trade.verificationCode("10002"));
        assertTrue(host.runUntil(() -> titled("提示") && "您的登录密码将于5天后过期，是否现在修改？".equals(shadowOf(dialog()).getMessage().toString())));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not now
        assertTrue(host.runUntil(() -> titled("风险及网络保安提示")));
    }

    @Test
    public void emailCodeResentAfterTheCountdownThenTheExpiryWarningOffersTheSettings() throws Exception {
        dialog().findViewById(R.id.email_sendway_radio).performClick();
        AlertDialog codeDialog = send();
        assertEquals("lee@example.com", trade.lastRequest(41, 17).GetFieldValueStr(1983));
        String first = trade.verificationCode("10002");
        Button resend = codeDialog.findViewById(R.id.fa_retry_btn);
        assertFalse(resend.isEnabled());
        // The resend button stays off during the countdown. Advancing the main looper by 61
        // seconds ends it, and the label then shows 4 resends left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        assertEquals("重新发送(剩余4次)", resend.getText().toString());
        resend.performClick();
        // Resending issues a new code and restarts the countdown, so the button is off once more.
        assertTrue(host.runUntil(() -> !first.equals(trade.verificationCode("10002")) && !resend.isEnabled()));
        enter(codeDialog, trade.verificationCode("10002"));
        assertTrue(host.runUntil(() -> titled("提示") && shadowOf(dialog()).getMessage().toString().contains("5天后过期")));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // modify the password
        assertTrue(host.runUntil(() -> host.current instanceof TradeSettingPreference));
    }

    @Test
    public void passwordThatBreaksTheRulesIsRefusedWithTheRulesAndTheSettingsOffered() throws Exception {
        // Here the contact dialog's positive button cancels, so the login can start over as 10004,
        // whose short password breaks the rules.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // cancel 10002
        logIn("10004", "7777");
        enter(send(), trade.verificationCode("10004"));
        // The rules message follows the right code, and its OK leads to the settings, as in the
        // expiry case.
        assertTrue(host.runUntil(() -> titled("提示") && "登录密码为6位数字，每90天须修改一次".equals(shadowOf(dialog()).getMessage().toString())));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 修改密码
        assertTrue(host.runUntil(() -> host.current instanceof TradeSettingPreference));
    }
}
