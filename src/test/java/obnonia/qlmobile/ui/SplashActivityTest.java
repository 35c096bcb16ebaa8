/*
 * These tests launch the app through its launcher intent and follow the start-up path with `host`,
 * whose `current` tracks the foreground activity. The path runs from quote login, to the SMS check
 * or guide, to the main tab screen. The stub quote server is started only by tests that need it;
 * without it, the network-error path is taken. Stored profiles and PrefStore entries are written
 * before launch to choose the branch.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import obnonia.qlmobile.Host;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.trade.ui.TradeLoginActivity;
import stubs.quote.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Host host = new Host();
    private QuoteServer quote;
    private QLMobile app;

    @Before
    public void setUp() {
        app = (QLMobile) RuntimeEnvironment.getApplication();
        // Grants the runtime permissions before any test launches the app.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that started the stub quote server stop it; the others leave `quote` null.
        if (quote != null) {
            quote.stop();
        }
    }

    private void startQuoteServer() throws Exception {
        quote = new QuoteServer(QuoteServer.DEFAULT_PORT);
        quote.start();
    }

    private void launch() throws Exception {
        // Launches by the package's launcher intent, so the first screen is whatever the manifest
        // declares.
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void storedCredentialsLogInAndOpenTheMainScreenWithTheNotice() throws Exception {
        startQuoteServer();
        // A stored profile makes the launch log in without asking.
        app.saveProfile("demo", "111111");
        launch();
        assertTrue(host.runUntil(() -> host.current instanceof MainTabHost));
        assertTrue(quote.isLoggedIn("demo"));
        assertTrue(host.screen().contains("[dialog] 系统公告"));
        // the rights that the login reply carries
        assertEquals(1, app.rightsLevelHk);
        assertEquals(6, ((MainTabHost) host.current).menuGroup.getChildCount());
    }

    @Test
    public void tradeTabOpensAfterATabWithoutAScreen() throws Exception {
        MainTabHost main = (MainTabHost) host.start(new Intent(app, MainTabHost.class));
        // Tab 1 is clicked first; the trade tab (4) must still open its login screen afterwards.
        main.menuGroup.getChildAt(1).performClick();
        main.menuGroup.getChildAt(4).performClick();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TradeLoginActivity);
    }

    @Test
    public void noServerGivesTheRetryDialog() throws Exception {
        // With no quote server, start-up ends in the retry dialog.
        launch();
        assertTrue(host.runUntil(() -> dialog() != null && dialog().isShowing()));
        assertEquals("重试", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(host.screen().contains("网络连接异常"));
    }

    @Test
    public void refusedLoginOffersGuestLogin() throws Exception {
        startQuoteServer();
        app.saveProfile("demo", "wrong");
        launch();
        assertTrue(host.runUntil(() -> dialog() != null && dialog().isShowing()));
        assertEquals("账号或密码错误", shadowOf(dialog()).getMessage().toString());
        // The negative button continues without the account, still reaching the main screen.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainTabHost));
    }

    @Test
    public void smsLoginWithStoredPhoneGoesStraightOn() throws Exception {
        startQuoteServer();
        // With `smsQualify` set and a phone and password stored, the SMS screen is skipped.
        app.smsQualify = 1;
        PrefStore sms = new PrefStore(app, "sms");
        sms.putString("sms_phone", "13800000001");
        sms.putString("sms_password", "111111");
        launch();
        assertTrue(host.runUntil(() -> host.current instanceof MainTabHost));
    }

    @Test
    public void smsScreenVerifiesThenTheLoginGoesOn() throws Exception {
        startQuoteServer();
        app.smsQualify = 1;
        // With nothing stored, the SMS screen opens.
        launch();
        Activity splash = host.current;
        assertTrue(host.runUntil(() -> host.current instanceof SMSActivity));
        // The SMS form is the content's first child: phone field, code field, then the verify
        // button.
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) host.current.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("13800000001");
        ((EditText) form.getChildAt(1)).setText("000000");
        ((Button) form.getChildAt(2)).performClick();
        // a wrong code is refused and keeps the screen open; the right one verifies
        assertTrue(host.runUntil(() -> "手机号或验证码错误，请重新验证".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) form.getChildAt(1)).setText("123456");
        ((Button) form.getChildAt(2)).performClick();
        Activity sms = host.current;
        // A correct code finishes the SMS screen with result code 2.
        assertTrue(host.runUntil(sms::isFinishing));
        assertEquals(2, shadowOf(sms).getResultCode());
        // The result is delivered to the splash by hand, and `host.current` is pointed back at it
        // so `runUntil` follows the splash again.
        host.current = splash;
        shadowOf(splash).receiveResult(new Intent(splash, SMSActivity.class), 2, null);
        assertTrue(host.runUntil(() -> host.current instanceof MainTabHost));
        // The verified phone is stored for the next launch.
        assertEquals("13800000001", new PrefStore(app, "sms").getString("sms_phone"));
    }

    @Test
    public void upgradeOpensTheGuideWhichLeadsToTheMainScreen() throws Exception {
        startQuoteServer();
        // A stored version code of 0 differs from the app's, so the launch opens the guide first.
        new PrefStore(app, "app_info").putString("versioncode", "0");
        launch();
        assertTrue(host.runUntil(() -> host.current instanceof IntroduceActivity));
        ((Button) ((android.view.ViewGroup) host.current.findViewById(android.R.id.content)).getChildAt(0)).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainTabHost));
        // The main screen is started with a non-empty notice extra, and the stored version code is
        // updated to the app's.
        assertTrue(host.current.getIntent().getStringExtra("notice").length() > 0);
        assertEquals(String.valueOf(app.getVersionCode()), new PrefStore(app, "app_info").getString("versioncode"));
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        launch();
        // Back on the start screen raises a dialog titled with prompt_exit instead of closing.
        host.current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.prompt_exit), shadowOf(dialog()).getTitle().toString());
    }
}
