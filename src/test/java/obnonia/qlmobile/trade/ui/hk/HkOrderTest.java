/*
 * These tests log in as 10001 through the base class, then buy and sell from the HK order form in
 * the trade tabs. The form reacts to a code by looking up the stock and filling the name, price
 * and quantities. A commit leads through the 委托确认 dialog, and, when `passwordCommit` is on, the
 * 输入交易密码 dialog, to 委托已发送 with the order number. `answer` and `dialog` come from the base class
 * and are used by dialog title. Each step waits with `runUntil` because replies arrive
 * asynchronously.
 */
package obnonia.qlmobile.trade.ui.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeLoginActivity;
import obnonia.qlmobile.trade.ui.TradePagesTestBase;

/** HK buy and sell after trade login (10001). */
@RunWith(RobolectricTestRunner.class)
public class HkOrderTest extends TradePagesTestBase {

    @Before
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Every test starts logged in, on the first trade page.
        login("10001", "111111");
    }

    private TradeBuySell_SendOrder_Base page() {
        // Reads the form from whichever activity the trade tabs are showing, so it follows menu
        // switches.
        return (TradeBuySell_SendOrder_Base) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.order_view);
    }

    @Test
    public void buy() throws Exception {
        // [m_股票]: 港股 (its 买入 shown), 沪港通, 美股, B股, 深股通 ...
        assertTrue(host.screen().contains(" 港股 沪港通 美股 B股 深股通 ") && host.screen().contains(" 买入 卖出 撤单 "));
        TradeBuySell_SendOrder_Base buy = page();
        assertTrue(buy instanceof TradeBuySell_BuyOrder);
        buy.codeEdit.setText("700");
        // Enter zero-pads the numeric code to five digits.
        buy.codeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("00700", buy.codeEdit.getText().toString());
        // the lookup fills the form, then the largest quantity comes
        assertTrue(host.runUntil(() -> buy.quantityText.getText().toString().equals("1300")));
        assertEquals("腾讯控股 100 380.200", buy.stockNameText.getText() + " " + buy.amountChangeText.getText()
                + " " + buy.priceEdit.getText());
        // One press of plus gives the 100 shares shown in the confirmation.
        buy.amountPlusButton.performClick();
        buy.commitButton.performClick();
        assertTrue(host.runUntil(() -> dialog("委托确认") != null));
        // The confirmation lists the fee estimates below the quantity.
        assertTrue(message("委托确认").contains("100 股\n佣金: 95.05\n印花税: 38.02\n交易征费: 1.03\n交易费: 2.15\n(费用仅供参考)"));
        // passwordCommit: the password is asked
        assertTrue(answer("委托确认", () -> dialog("输入交易密码") != null));
        ((EditText) dialog("输入交易密码").findViewById(R.id.edit_password)).setText("222222");
        // 222222 is this account's trade password.
        assertTrue(answer("输入交易密码", () -> dialog("委托已发送") != null));
        assertEquals("委托编号：\n1001", message("委托已发送"));
        // A sent order clears the code field for the next one.
        assertEquals("", buy.codeEdit.getText().toString());
    }

    @Test
    public void aWrongTradePasswordIsRefusedAndAskedForAgain() throws Exception {
        // Child 1 of the second menu group opens the sell form.
        tabs.menuGroup2.getChildAt(1).performClick();
        TradeBuySell_SendOrder_Base sell = page();
        sell.codeEdit.setText("00700");
        // The usable quantity of 1000 shows the holdings lookup has finished.
        assertTrue(host.runUntil(() -> sell.usableNumText.getText().toString().equals("1000")));
        sell.amountEdit.setText("100");
        // The first pass uses a wrong password, and the second pass uses the right one on the same
        // form.
        for (String password : new String[] {"999999", "222222"}) {
            sell.commitButton.performClick();
            assertTrue(answer("委托确认", () -> dialog("输入交易密码") != null));
            ((EditText) dialog("输入交易密码").findViewById(R.id.edit_password)).setText(password);
            // Waits for either the refusal or the success dialog, so both passes share one wait.
            assertTrue(answer("输入交易密码", () -> dialog("提示") != null || dialog("委托已发送") != null));
            if (password.equals("999999")) {
                assertEquals("交易密码错误", message("提示"));
                // Dismissing the refusal leaves the form ready for the next commit.
                dialog("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        assertEquals("委托编号：\n1001", message("委托已发送"));
    }

    @Test
    public void sellWithQuotePushPrices() throws Exception {
        // With the password step off, the confirmation leads straight to 委托已发送.
        app.passwordCommit = false;
        // Rights are set from "32" before the sell page opens.
        app.parseRights("32");
        tabs.menuGroup2.getChildAt(1).performClick();
        TradeBuySell_SendOrder_Base sell = page();
        sell.codeEdit.setText("00700");
        // Waits for both the holdings and the pushed bid price.
        assertTrue(host.runUntil(() -> sell.usableNumText.getText().toString().equals("1000")
                && sell.buy1Text.getText().toString().equals("379.800")));
        // bid below the previous close, ask above
        assertEquals(TradeColors.downColor, sell.buy1Text.getCurrentTextColor());
        assertEquals(TradeColors.upColor, sell.sell1Text.getCurrentTextColor());
        sell.amountEdit.setText("300");
        sell.commitButton.performClick();
        assertTrue(host.runUntil(() -> dialog("委托确认") != null));
        // No price is typed, yet the confirmation shows 379.800, so the form's price comes from
        // what it filled after the lookup.
        assertTrue(message("委托确认").contains("卖出价格：379.800\n卖出数量：300 股"));
        assertTrue(answer("委托确认", () -> dialog("委托已发送") != null));
        assertEquals("委托编号：\n1001", message("委托已发送"));
    }

    @Test
    public void disconnectOnTheUntouchedFirstPageLeadsBackToTheLogin() throws Exception {
        trade.stop();
        // Stopping the trade stub raises 连接断开; answering it returns the main tab to the login
        // screen and clears `tradeLoggedIn`.
        assertTrue(answer("连接断开", () -> main.getLocalActivityManager().getCurrentActivity() instanceof TradeLoginActivity));
        assertFalse(app.tradeLoggedIn);
    }
}
