package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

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
import obnonia.qlmobile.ui.MainTabHost;
import stubs.city.CityServer;
import stubs.trade.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class TradeLoginActivityTest {
    private final Host host = new Host();
    private final QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
    private TradeServer trade;
    private CityServer city;
    private MainTabHost main;

    @Before
    public void setUp() throws Exception {
        trade = new TradeServer(TradeServer.DEFAULT_PORT);
        trade.start();
        city = new CityServer(CityServer.DEFAULT_PORT, "810000", "香港");
        city.start();
        main = (MainTabHost) host.start(new Intent(app, MainTabHost.class));
        // the trade tab opens on the trade login
        main.menuGroup.getChildAt(4).performClick();
        assertTrue(host.runUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof TradeLoginActivity));
    }

    @After
    public void tearDown() throws Exception {
        app.sdk.close();
        trade.stop();
        city.stop();
    }

    private void logIn(String account, String password) {
        TradeLoginActivity login = (TradeLoginActivity) main.getLocalActivityManager().getCurrentActivity();
        ((EditText) login.findViewById(R.id.edit_user)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean riskNoticeShown() {
        return dialog() != null && dialog().isShowing()
                && "风险及网络保安提示".equals(String.valueOf(shadowOf(dialog()).getTitle()));
    }

    @Test
    public void loginThenAcceptingTheRiskNoticeOpensTheTradeScreens() throws Exception {
        logIn("10001", "111111");
        assertTrue(host.runUntil(TradeLoginActivityTest::riskNoticeShown));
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
        assertFalse(app.sdk.isConnected());
    }
}
