/*
 * Drives fingerprint login of one trade account end to end. Robolectric's fingerprint shadow acts
 * as the sensor, a local trade server answers the login, and the per-account flags live in the
 * "trade_setting" preferences under the account number followed by "_touch_id_enable". setUp makes
 * the sensor usable, opens the trade tab, logs in with the password and waits for the risk notice,
 * so every test starts from that notice. From there a test either accepts the notice and works the
 * switch in the settings screen, or refuses it and returns to the login screen to pick the account
 * from the recent list, which starts a fingerprint prompt.
 */
package obnonia.qlmobile.tools;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.CheckBoxPreference;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import obnonia.qlmobile.Host;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.trade.ui.TradeLoginActivity;
import obnonia.qlmobile.trade.ui.TradeSettingPreference;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.ui.MainTabHost;
import stubs.trade.TradeServer;

/** Fingerprint login of 10001 (password 111111); Robolectric plays the sensor. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginHelperTest {
    private static final String RISK = "风险及网络保安提示", FINGER = "指纹登录";
    private final Host host = new Host();
    private final QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
    private final SharedPreferences flags = app.getSharedPreferences("trade_setting", 0);
    private ShadowFingerprintManager sensor;
    private TradeServer trade;
    private MainTabHost main;

    @Before
    public void setUp() throws Exception {
        // Hardware, the system feature, an enrolled finger and the permission are all set here,
        // because the helper checks each before it prompts; the last test takes them away one at a
        // time.
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor.setHasEnrolledFingerprints(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        trade = new TradeServer(TradeServer.DEFAULT_PORT);
        trade.start();
        main = (MainTabHost) host.start(new Intent(app, MainTabHost.class));
        // Child 4 of the menu is the tab that shows the login screen; the wait covers the creation
        // of the tab's activity.
        main.menuGroup.getChildAt(4).performClick();
        assertTrue(host.runUntil(() -> login() != null));
        ((EditText) login().findViewById(R.id.edit_user)).setText("10001");
        ((EditText) login().findViewById(R.id.edit_password)).setText("111111");
        login().findViewById(R.id.button_login).performClick();
        assertTrue(host.runUntil(() -> shows(RISK)));
    }

    @After
    public void tearDown() throws Exception {
        // Both are shut after every test because setUp opens a new server on the same default port
        // each time.
        app.sdk.close();
        trade.stop();
    }

    private TradeLoginActivity login() {
        // The login screen is the current activity of the main tab host's local activity manager;
        // any other tab gives null, which the waits above poll on.
        Object tab = main.getLocalActivityManager().getCurrentActivity();
        return tab instanceof TradeLoginActivity ? (TradeLoginActivity) tab : null;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean shows(String title) {
        // The title is turned into text by concatenation, so a null title compares as "null" and
        // does not throw.
        return dialog().isShowing() && title.equals("" + shadowOf(dialog()).getTitle());
    }

    /** The settings, the risk notice accepted. */
    private TradeSettingPreference settings() throws Exception {
        dialog().getButton(BUTTON_POSITIVE).performClick();
        // Accepting the notice switches the tab to the trade pages; only then is the settings
        // screen opened on top of the main tab host.
        assertTrue(host.runUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof TradeTabHost_Trade));
        return (TradeSettingPreference) host.start(new Intent(main, TradeSettingPreference.class));
    }

    private CheckBoxPreference touchIdSwitch(TradeSettingPreference settings) {
        // The preference is found by the key held in the touch_id string, and each call toggles it
        // once, as a user tap would.
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(app.getString(R.string.touch_id));
        box.performClick(settings.getPreferenceScreen());
        return box;
    }

    /** Login screen (risk notice refused): 10001, fingerprint login on, picked from the recent accounts. */
    private void pickRecentAccount() throws Exception {
        flags.edit().putBoolean("10001_touch_id_enable", true).commit();
        // Only the first call after setUp finds the notice showing. Refusing it drops the
        // connection, and the wait keeps the account pick from racing that disconnect.
        if (shows(RISK)) {
            dialog().getButton(BUTTON_NEGATIVE).performClick();
            assertTrue(host.runUntil(() -> !app.sdk.isConnected()));
        }
        login().findViewById(R.id.btn_recent_account).performClick();
        // With the flag set for 10001, picking item 0 is what the tests below expect to open the
        // fingerprint prompt or a toast saying why it cannot.
        shadowOf(dialog()).clickOnItem(0);
    }

    @Test
    public void switchEnablesItForThisAccountOnlyAndDisables() throws Exception {
        PrefStore recent = new PrefStore(app, "recent_account");
        // 10003 is put in front of the recent accounts with its flag on, to show that enabling
        // fingerprint login for 10001 turns the other account's flag off.
        recent.putString("accounts", "10003," + recent.getString("accounts"));
        flags.edit().putBoolean("10003_touch_id_enable", true).commit();
        TradeSettingPreference settings = settings();
        touchIdSwitch(settings);
        assertTrue(shows(FINGER));
        sensor.authenticationSucceeds();
        assertTrue(flags.getBoolean("10001_touch_id_enable", false));
        assertFalse(flags.getBoolean("10003_touch_id_enable", true));
        touchIdSwitch(settings);
        // Turning the switch off clears the flag at once, with no sensor prompt in between.
        assertFalse(flags.getBoolean("10001_touch_id_enable", true));
    }

    @Test
    public void failedOrCancelledTouchLeavesItOff() throws Exception {
        TradeSettingPreference settings = settings();
        CheckBoxPreference box = touchIdSwitch(settings);
        sensor.authenticationFails();
        // A failed touch closes the prompt and unchecks the box. The shadow then throws on a
        // success, which shows the authentication is no longer registered.
        assertFalse(box.isChecked() || dialog().isShowing());
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds); // no longer listening
        touchIdSwitch(settings);
        // Here the prompt's positive button is its cancel button; cancelling must leave both the
        // box and the flag off.
        dialog().getButton(BUTTON_POSITIVE).performClick(); // cancel
        assertTrue(host.runUntil(() -> !box.isChecked() && !flags.getBoolean("10001_touch_id_enable", true)));
    }

    @Test
    public void matchingFingerLogsInWithTheSavedPassword() throws Exception {
        pickRecentAccount();
        assertTrue(shows(FINGER));
        sensor.authenticationSucceeds();
        assertTrue(host.runUntil(() -> shows(RISK)));
        // The password field is filled from the saved password, and the login then goes through to
        // the risk notice again.
        assertEquals("111111", ((EditText) login().findViewById(R.id.edit_password)).getText().toString());
    }

    @Test
    public void nonMatchingFingerLogsNothingInAndSaysSo() throws Exception {
        pickRecentAccount();
        sensor.authenticationFails();
        // A non-matching finger keeps the prompt open for another try and sends no login, so the
        // connection stays closed.
        assertEquals("指纹验证失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(FINGER));
        assertFalse(app.sdk.isConnected());
    }

    @Test
    public void withoutFingerPermissionOrSensorItSaysWhy() throws Exception {
        // Traced: with no finger enrolled, the enrollment message shows. Denying the permission as
        // well gives the permission message, and removing the hardware too gives the module
        // message. Each step leaves the earlier faults in place, so the helper checks hardware
        // first, then permission, then enrollment.
        sensor.setHasEnrolledFingerprints(false);
        pickRecentAccount();
        assertEquals(app.getString(R.string.finger_no_entering), ShadowToast.getTextOfLatestToast());
        shadowOf(app).denyPermissions(Manifest.permission.USE_FINGERPRINT);
        pickRecentAccount();
        assertEquals(app.getString(R.string.finger_no_permission), ShadowToast.getTextOfLatestToast());
        sensor.setIsHardwareDetected(false);
        pickRecentAccount();
        assertEquals(app.getString(R.string.finger_no_module), ShadowToast.getTextOfLatestToast());
    }
}
