/*
 * Covers selling 000001 in market 128 as 10003, either by typing the code on the SGT sell page or
 * by picking the holding row. The first case checks the name, the sellable amount and the price
 * that the code lookup fills. It then runs the commit, confirm and password sequence and checks
 * the fields of the sent request. The second case checks that the holdings row prefills the code
 * and the full amount, and that back returns to the holdings page.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.protocol.LargeRequestPacket;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.trade.ui.hk.TradeKeepActivity;

/** SGT (深股通, market 128) sell of 10003's 000001: typed on the SGT page, or from the holdings. */
@RunWith(RobolectricTestRunner.class)
public class SgtSellTest extends OrderListTestBase {

    /**
     * Looked up on each call, since the current activity changes when a holdings row opens the
     * sell page.
     */
    private TradeBuySell_SendOrder_Base page() {
        return (TradeBuySell_SendOrder_Base) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.order_view);
    }

    @Test
    public void sixDigitCodeIsLookedUpAndSoldInMarket128() throws Exception {
        TradeBuySell_SendOrder_Base sell = (TradeBuySell_SendOrder_Base) show(4, 0).findViewById(R.id.order_view);
        assertTrue(sell instanceof SGT_TradeBuySell_SellOrder);
        // typed a digit at a time: five digits are not yet a code, the sixth looks it up
        sell.codeEdit.setText("00000");
        sell.codeEdit.append("1");
        assertTrue(host.runUntil(() -> "平安银行".equals(sell.stockNameText.getText().toString())
                && "800".equals(sell.usableNumText.getText().toString())));
        // The lookup also fills the price with 11.20; no price is typed in this case.
        assertEquals("000001 11.20", sell.codeEdit.getText() + " " + sell.priceEdit.getText());
        sell.amountEdit.setText("100");
        sell.commitButton.performClick();
        assertTrue(answer("委托确认", () -> dialog("输入交易密码") != null));
        assertTrue(password(() -> dialog("委托已发送") != null));
        assertEquals("委托编号：\n1001", message("委托已发送"));
        LargeRequestPacket sent = trade.lastRequest(146, 32);
        // Fields 8, 21 and 7 carry the code 000001, the 100 typed and market 128.
        assertEquals("000001 100 128", sent.GetFieldValueStr(8) + " " + sent.GetFieldValueStr(21) + " " + sent.GetFieldValueStr(7));
    }

    @Test
    public void holdingSoldOnTheSgtPageWhoseBackShowsTheHoldings() throws Exception {
        TradeKeepActivity keep = (TradeKeepActivity) show(0, 3);
        Layout_Trade_Keep_Stock_HK list = (Layout_Trade_Keep_Stock_HK) ((ViewGroup) keep.keepPageView).getChildAt(0);
        assertTrue(host.runUntil(() -> list.displayRows.size() == 2));
        // Row order is not relied on; the row whose code is 000001 is the one picked.
        int row = "000001".equals(list.displayRows.get(0).get("证券代码")) ? 0 : 1;
        list.listView.performItemClick(null, row, row);
        TradeBuySell_SendOrder_Base sell = page();
        assertTrue(sell instanceof SGT_TradeBuySell_SellOrder);
        assertTrue(host.runUntil(() -> "平安银行".equals(sell.stockNameText.getText().toString())));
        // The holding's whole 800, the same sellable number the first case shows, is prefilled as
        // the amount.
        assertEquals("000001 800", sell.codeEdit.getText() + " " + sell.amountEdit.getText());
        sell.backButton.performClick();
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof TradeKeepActivity);
        assertTrue(host.screen().contains(" 证券 市值 现价 盈亏 "));
    }
}
