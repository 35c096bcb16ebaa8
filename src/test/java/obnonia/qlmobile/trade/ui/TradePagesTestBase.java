/*
 * Base of the trade UI tests. Before each case it starts the trade, quote and city servers on
 * their default ports and then the main tab screen; after each case it closes the SDK and stops
 * the servers. login drives the trade tab's login and the risk notice to reach the trade tab host,
 * whose menus show() navigates. The static helpers find alert dialogs by latest or by title, and
 * answer presses OK and waits for what should follow.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import obnonia.qlmobile.Host;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.trade.ui.hk.TradeKeepActivity;
import obnonia.qlmobile.ui.MainTabHost;
import stubs.city.CityServer;
import stubs.quote.QuoteServer;
import stubs.trade.TradeServer;

/** The trade tests' start: the stand-ins, the main screen, a trade login. */
public abstract class TradePagesTestBase {
    protected final Host host = new Host();
    /**
     * Robolectric's application for the case; tests set its fields to steer the screens and read
     * them for results.
     */
    protected final QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
    protected TradeServer trade;
    private QuoteServer quote;
    private CityServer city;
    protected MainTabHost main;
    /**
     * Set only by login, so show and holdings need a login first.
     */
    protected TradeTabHost_Trade tabs;

    @Before
    public void setUp() throws Exception {
        (trade = new TradeServer(TradeServer.DEFAULT_PORT)).start();
        (quote = new QuoteServer(QuoteServer.DEFAULT_PORT)).start();
        (city = new CityServer(CityServer.DEFAULT_PORT, "810000", "香港")).start();
        main = (MainTabHost) host.start(new Intent(app, MainTabHost.class));
    }

    @After
    public void tearDown() throws Exception {
        app.sdk.close();
        trade.stop();
        quote.stop();
        city.stop();
    }

    /** Trade login, the risk notice accepted: the trade screens show. */
    protected void login(String account, String password) throws InterruptedException {
        main.menuGroup.getChildAt(4).performClick();
        LocalActivityManager tab = main.getLocalActivityManager();
        Activity login = tab.getCurrentActivity();
        ((EditText) login.findViewById(R.id.edit_user)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // A login that never reaches the risk notice fails here. Otherwise the notice's OK is
        // pressed and this waits until the trade tab host is current.
        assertTrue(answer("风险及网络保安提示", () -> tab.getCurrentActivity() instanceof TradeTabHost_Trade));
        tabs = (TradeTabHost_Trade) tab.getCurrentActivity();
    }

    /** Chooses the menu entry (first row) and its function (second row); returns the page. */
    protected Activity show(int menu, int function) {
        // The first-row click picks the menu and the second-row click opens a function of it; the
        // page returned is the tabs' current activity after both.
        tabs.menuGroup1.getChildAt(menu).performClick();
        tabs.menuGroup2.getChildAt(function).performClick();
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** 港股: 持仓 of 10001 (00700 and 00005), once its rows are valued at the quote push's prices. */
    protected Layout_Trade_Keep_Stock_HK holdings() throws InterruptedException {
        TradeKeepActivity page = (TradeKeepActivity) show(0, 3);
        Layout_Trade_Keep_Stock_HK list = (Layout_Trade_Keep_Stock_HK) ((ViewGroup) page.keepPageView).getChildAt(0);
        // Waits for both rows and for the first row's market value of 380200.000, which shows that
        // the quote push has priced it.
        assertTrue(host.runUntil(() -> list.displayRows.size() == 2 && "380200.000".equals(list.displayRows.get(0).get("市值"))));
        return list;
    }

    /** The latest alert dialog, shown or not. */
    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** True while the latest alert dialog shows with this title. */
    protected static boolean titled(String title) {
        return dialog() != null && dialog().isShowing() && title.equals(String.valueOf(shadowOf(dialog()).getTitle()));
    }

    public static AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Searches every shown dialog, not only the latest, so a title still matches when
            // another dialog opened after it; adding "" turns a null title into the text null
            // instead of failing.
            if (d.isShowing() && d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle() + "")) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    protected static String message(String title) {
        return shadowOf(dialog(title)).getMessage().toString();
    }

    /** Waits for the dialog, presses its OK, then waits for next. */
    protected boolean answer(String title, BooleanSupplier next) throws InterruptedException {
        // Waits for the dialog first, since before it shows dialog(title) would return null.
        assertTrue(host.runUntil(() -> dialog(title) != null));
        dialog(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns the outcome for next instead of asserting it; callers wrap it in assertTrue.
        return host.runUntil(next);
    }
}
