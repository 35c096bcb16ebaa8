/*
 * Checks the login screen's options: the account that is remembered and masked, the recent-account
 * list, the absence of the password from the stored profile's password block, the server region
 * kept across starts, group login with a sub-account choice, and the dynamic token and SMS
 * one-time password modes. Cases reopen the login through openLogin, as a fresh start would.
 * @After reloads trade_server.ini, so an in-memory edit made by one case does not carry over, and
 * clears the spinner property set before each case.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.bean.CryptoUtil;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.ConfigReader;
import obnonia.qlmobile.ui.MainTabHost;

@RunWith(RobolectricTestRunner.class)
public class TradeLoginOptionsTest extends TradePagesTestBase {
    /**
     * Reassigned whenever a case reopens the login, so edit and click act on the screen now shown.
     */
    private TradeLoginActivity login;

    @Before
    public void setUpSpinners() throws Exception {
        // a spinner tells its listener of a selection after layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        login = openLogin();
    }

    @After
    public void restoreSettings() {
        // Reloads the ini from its file, undoing the in-memory replace done in the dynamic token
        // case.
        ini().load(ini().readFile(app, "trade_server.ini"));
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Starts the main tab screen and opens its trade tab, as at the app's start. */
    private TradeLoginActivity openLogin() throws Exception {
        MainTabHost main = (MainTabHost) host.start(new Intent(app, MainTabHost.class));
        main.menuGroup.getChildAt(4).performClick();
        assertTrue(host.runUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof TradeLoginActivity));
        return (TradeLoginActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The trade_server.ini the login screen reads its [login] settings from. */
    private ConfigReader ini() {
        // Reached by reflection on sdkHelper, so an edit made to it is what the reopened login
        // screen reads.
        return ReflectionHelpers.getField(app.sdkHelper, "iniFile");
    }

    private EditText edit(int id) {
        return (EditText) login.findViewById(id);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    private void logIn(String account, String password) {
        edit(R.id.edit_user).setText(account);
        edit(R.id.edit_password).setText(password);
        click(R.id.button_login);
    }

    /** A dialog shows with the text in its title or message. */
    private static boolean shown(String text) {
        return dialog() != null && dialog().isShowing()
                && (shadowOf(dialog()).getTitle() + "|" + shadowOf(dialog()).getMessage()).contains(text);
    }

    @Test
    public void rememberedMaskedAccountComesBackAndRecentAccountsOfferIt() throws Exception {
        // 记住账号 starts checked
        assertEquals(R.drawable.checkbox_check, shadowOf(login.findViewById(R.id.button_remind).getBackground()).getCreatedFromResId());
        click(R.id.button_protect);
        assertTrue(edit(R.id.edit_user).getTransformationMethod() instanceof PasswordTransformationMethod);
        logIn("10001", "111111");
        assertTrue(host.runUntil(() -> shown("风险及网络保安提示")));
        // Rejecting the notice ends this login; the next open is then expected to show the
        // remembered account.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        login = openLogin();
        assertEquals("10001", edit(R.id.edit_user).getText().toString());
        assertTrue(edit(R.id.edit_user).getTransformationMethod() instanceof PasswordTransformationMethod);
        edit(R.id.edit_user).setText("");
        click(R.id.btn_recent_account);
        // Item 0 of the recent-account list is the account just used.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("10001", edit(R.id.edit_user).getText().toString());
    }

    @Test
    public void rememberOrProtectKeepsNoPasswordInTheProfile() throws Exception {
        edit(R.id.edit_user).setText("10001");
        edit(R.id.edit_password).setText("111111");
        click(R.id.button_protect);
        byte[] profile = Files.readAllBytes(new File(app.getApplicationInfo().dataDir, "trade_profile.txt").toPath());
        click(R.id.button_protect); // back as it was: the profile outlasts the case
        // the password block follows the 24-byte header and the account's block
        byte[] block = new byte[CryptoUtil.BLOCK];
        // Decrypts only the block at byte 24 + CryptoUtil.BLOCK with the profile key, so the check
        // reads that block and not the whole file.
        CryptoUtil.crypt(profile, 24 + CryptoUtil.BLOCK, CryptoUtil.BLOCK, block, 0, CryptoUtil.BLOCK, CryptoUtil.profileKey);
        assertFalse(new String(block, StandardCharsets.UTF_8).contains("111111"));
    }

    @Test
    public void serverRegionIsRestoredAtTheNextStart() throws Exception {
        ((Spinner) login.findViewById(R.id.spinner_0)).setSelection(1);
        // Selecting index 1 stores region 2, and reopening must select the 香港 entry from it.
        assertTrue(host.runUntil(() -> app.tradeServerRegion == 2));
        login = openLogin();
        assertEquals("香港", ((Spinner) login.findViewById(R.id.spinner_0)).getSelectedItem());
    }

    @Test
    public void groupLoginListsSubAccountsAndLogsInWithTheOnePicked() throws Exception {
        // With tradeGroupAccount at 1, 10009's login lists two sub-accounts; item 1, picked and
        // then confirmed, is 10003.
        app.tradeGroupAccount = 1;
        logIn("10009", "999999");
        assertTrue(host.runUntil(() -> shown("登录成功")));
        assertEquals(2, app.tradeItems.size());
        shadowOf(dialog()).clickOnItem(1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> shown("风险及网络保安提示")));
        assertEquals("10003", app.tradeSessionHelper.accountId);
    }

    @Test
    public void dynamicTokenOpensTokenSyncAndSmsOneTimePasswordLogsIn() throws Exception {
        ConfigReader ini = ini();
        // Edits only the in-memory ini: it turns the dynamic token display on and adds 动态口令,4 to
        // the 安全方式 list. restoreSettings undoes this.
        ini.load(ini.readFile(app, "trade_server.ini").replace("是否显示动态口令=no", "是否显示动态口令=yes")
                .replace("安全方式=无,1|", "安全方式=无,1|动态口令,4|"));
        // Reopened so the screen reads the edited settings.
        login = openLogin();
        Spinner safeType = (Spinner) login.findViewById(R.id.spinner_safetype);
        Button safeButton = (Button) login.findViewById(R.id.btn_safevalue);
        safeType.setSelection(1);
        assertTrue(host.runUntil(() -> "口令同步".equals(safeButton.getText().toString())));
        safeButton.performClick();
        assertTrue(host.runUntil(() -> host.current instanceof TradeDTKLActivity1));

        safeType.setSelection(2);
        assertTrue(host.runUntil(() -> "短信验证".equals(safeButton.getText().toString())));
        edit(R.id.edit_user).setText("10001");
        edit(R.id.edit_password).setText("111111");
        safeButton.performClick();
        // OK on the send prompt sends the code; a dialog showing the phone number then confirms
        // it.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> shown("13800000001")));
        // A wrong code is refused with a dialog first; the right one, taken from
        // trade.oneTimePassword, then logs in.
        edit(R.id.edit_safevalue).setText("000000x");
        click(R.id.button_login);
        assertTrue(host.runUntil(() -> shown("安全口令错误")));
        edit(R.id.edit_safevalue).setText(trade.oneTimePassword("10001"));
        click(R.id.button_login);
        assertTrue(host.runUntil(() -> shown("风险及网络保安提示")));
        // In this mode, field 153 of the login request is 5.
        assertEquals("5", trade.lastRequest(41, 1).GetFieldValueStr(153));
    }
}
