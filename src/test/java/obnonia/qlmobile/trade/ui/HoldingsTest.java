/*
 * Works through the HK holdings page after a trade login of 10001, using the login, page and
 * dialog helpers of TradePagesTestBase. The page keeps displayRows for the columns shown,
 * extendRows for fields read on a tap such as the market, and itemViews for the colors. A tap
 * opens the prefilled sell page, and a long press opens the detail. The last tests cover the offer
 * to turn on fingerprint login that the page makes after its reply, which depends on the
 * "trade_setting" flags read here.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Map;

import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.trade.ui.hk.TradeKeepActivity;

/** HK holdings of 10001 (00700 and 00005, trade_data.txt) after trade login. */
@RunWith(RobolectricTestRunner.class)
public class HoldingsTest extends TradePagesTestBase {
    private final SharedPreferences flags = app.getSharedPreferences("trade_setting", 0);

    @Test
    public void holdingsAreListedAndValuedAtQuotePrices() throws Exception {
        login("10001", "111111");
        Layout_Trade_Keep_Stock_HK list = holdings();
        // The header row shows the four columns in this order.
        assertTrue(host.screen().contains(" 证券 市值 现价 盈亏 "));
        Map<String, String> row = list.displayRows.get(0);
        // the reply's 30200.00 and 380.200, recomputed from the pushed price: (380.2 - 350) x 1000
        assertEquals("00700 腾讯控股 1000 1000 380.200 30200.000", row.get("证券代码") + " " + row.get("证券名称") + " "
                + row.get("持仓数量") + " " + row.get("可用数量") + " " + row.get("现价") + " " + row.get("浮动盈亏"));
        // Row 1, 00005, is also valued at its quote price. Together with row 0's 1000 × 380.2 =
        // 380200, the two make 504500, which the session then keeps at index 4 for the funds page;
        // the delta allows for float rounding.
        assertEquals("124300.000", list.displayRows.get(1).get("市值"));
        // above its cost: red
        assertEquals(TradeColors.upColor, (int) list.itemViews.get(0).colors.get(0));
        // the HKD market value the funds page shows
        assertEquals(504500, app.tradeSessionHelper.stockAmounts[4], 0.001);
    }

    @Test
    public void tappedHoldingOpensItsSellPagePrefilled() throws Exception {
        login("10001", "111111");
        Layout_Trade_Keep_Stock_HK list = holdings();
        list.listView.performItemClick(null, 1, 1);
        TradeBuySell_SendOrder_Base sell = (TradeBuySell_SendOrder_Base) tabs.getLocalActivityManager()
                .getCurrentActivity().findViewById(R.id.order_view);
        // Position 1 is the 00005 row, so the tap must open the sell form, not the buy one.
        assertTrue(sell instanceof TradeBuySell_SellOrder);
        // 00005: 2000 held, 1600 sellable
        assertEquals("00005 1600", sell.codeEdit.getText() + " " + sell.amountEdit.getText());
        // the form's cleared price asked the largest quantity of no code first: nothing to tell
        assertTrue(host.runUntil(() -> sell.priceEdit.length() > 0));
        // Waiting for the price to be filled lets any lookup started by the cleared form finish;
        // after that, no prompt dialog may remain.
        assertTrue(dialog("提示") == null);
    }

    @Test
    public void tappedHoldingWithNoMarketStaysOnTheHoldings() throws Exception {
        login("10001", "111111");
        Layout_Trade_Keep_Stock_HK list = holdings();
        // Emptying the market field of the row's extra data makes the tap find no market, so no
        // sell page opens.
        list.extendRows.get(1).put("交易市场", ""); // as a reply with the market field empty leaves it
        list.listView.performItemClick(null, 1, 1);
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof TradeKeepActivity);
    }

    @Test
    public void aReplyPastTheTotalIsShownAndValuedAtQuotePrices() throws Exception {
        login("10001", "111111");
        Layout_Trade_Keep_Stock_HK list = holdings();
        // both asked for again, merged from row 1 on (as a scroll meanwhile moves it): 00005 is past the total
        list.sendRequest(1);
        list.startPos = 1;
        assertTrue(host.runUntil(() -> list.displayRows.size() == 1 && "380200.000".equals(list.displayRows.get(0).get("市值"))));
    }

    @Test
    public void holdingsChosenAgainShowTheSellableLeft() throws Exception {
        // per-order password confirmation off before the login: the first order goes with no prompt
        flags.edit().putBoolean("checkbox_trade_setting_password_commit", false).commit();
        // With per-order password confirmation off, committing the order needs only the order
        // confirmation dialog and no password entry.
        login("10001", "111111");
        holdings().listView.performItemClick(null, 1, 1);
        TradeBuySell_SendOrder_Base sell = (TradeBuySell_SendOrder_Base) tabs.getLocalActivityManager()
                .getCurrentActivity().findViewById(R.id.order_view);
        assertTrue(host.runUntil(() -> sell.priceEdit.length() > 0));
        // 400 of the 1600 sellable are put on order, so the reloaded page should show 1200.
        sell.amountEdit.setText("400");
        sell.commitButton.performClick();
        // answer clicks through the confirmation and then waits for the sent dialog.
        assertTrue(answer("委托确认", () -> dialog("委托已发送") != null));
        // 00005: 1600 sellable, less the lot of 400 now on order
        assertEquals("1200", holdings().displayRows.get(1).get("可用数量"));
    }

    @Test
    public void longPressOpensTheHoldingsDetail() throws Exception {
        login("10001", "111111");
        Layout_Trade_Keep_Stock_HK list = holdings();
        // The long-press listener is called directly for row 0, which is 00700.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 0, 0);
        assertTrue(host.runUntil(() -> host.current instanceof TradeDetailActivity));
        assertTrue(host.screen().contains(" 股票详细 证券代码：00700 证券名称：腾讯控股 持仓数量：1000"));
    }

    /** Logs 10001 in on a phone with an enrolled finger; 10003 (a recent account) has it on. */
    private Layout_Trade_Keep_Stock_HK fingerprintOffered() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor.setHasEnrolledFingerprints(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // 10003 is set up with fingerprint login on, so the tests can see that enabling it for
        // 10001 clears the other account's flag.
        new PrefStore(app, "recent_account").putString("accounts", "10003-0-0-0");
        flags.edit().putBoolean("10003_touch_id_enable", true).commit();
        login("10001", "111111");
        Layout_Trade_Keep_Stock_HK list = holdings();
        // The offer dialog appears only once the holdings reply is in.
        assertTrue(host.runUntil(() -> dialog("开启指纹登录") != null));
        return list;
    }

    @Test
    public void agreeingAndTouchingEnablesFingerprintLoginForThisAccountOnly() throws Exception {
        fingerprintOffered();
        dialog("开启指纹登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> dialog("指纹登录") != null));
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).authenticationSucceeds();
        assertTrue(flags.getBoolean("10001_touch_id_enable", false));
        // Agreeing and touching sets the enable flag and clears the confirm flag for 10001, turns
        // 10003 off, and clears the pending offer on the app.
        assertFalse(flags.getBoolean("10001_touch_id_confirm", true));
        assertFalse(flags.getBoolean("10003_touch_id_enable", true));
        assertFalse(app.fingerprintOfferPending);
    }

    @Test
    public void disagreeingIsKeptAndTheOfferNotMadeAgain() throws Exception {
        Layout_Trade_Keep_Stock_HK list = fingerprintOffered();
        dialog("开启指纹登录").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Refusing stores the confirm flag as false and leaves fingerprint login off for the
        // account.
        assertTrue(host.runUntil(() -> !flags.getBoolean("10001_touch_id_confirm", true)));
        assertFalse(flags.getBoolean("10001_touch_id_enable", true));
        app.fingerprintOfferPending = true; // as the next login's accepted risk notice sets it
        // The reload's reply runs the offer check again. With the refusal stored, no offer dialog
        // follows, even though an offer is pending.
        list.sendRequest(1); // reloaded: its reply makes the check again
        assertTrue(host.runUntil(() -> list.displayRows.size() == 2));
        assertTrue(dialog("开启指纹登录") == null);
    }
}
