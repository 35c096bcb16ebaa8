/*
 * Drives the SGT modify list as 10003. The first case loads two orders and checks that one is
 * refused by its change flag. It opens the other on the SGT sell page, sends a new price, checks
 * the request fields and sees the list reloaded. The second case checks that a reload keeps the
 * rows in place, and that a reply whose record total is below its row count shows only the rows
 * within the total. modify() holds the shared sequence: commit, confirm, password, then the
 * success dialog.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.protocol.LargeRequestPacket;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySell_ModifyOrder;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_SendOrder_Base;

/** Modify an order: the SGT modify list ([f_3017]). */
@RunWith(RobolectricTestRunner.class)
public class OrderModifyTest extends OrderListTestBase {

    /**
     * Looked up on each call, since the current activity changes when a list row opens the sell
     * page.
     */
    private TradeBuySell_SendOrder_Base page() {
        return (TradeBuySell_SendOrder_Base) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.order_view);
    }

    /** Sets the price, commits, confirms with the password; the reply's order number shows. */
    private LargeRequestPacket modify(TradeBuySell_SendOrder_Base page, String price, String no) throws Exception {
        page.priceEdit.setText(price);
        page.commitButton.performClick();
        assertTrue(answer("改单确认", () -> dialog("输入交易密码") != null));
        assertTrue(password(() -> dialog("改单成功") != null));
        assertEquals("委托编号：\n" + no, message("改单成功"));
        dialog("改单成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Read only after the success dialog is dismissed, so the modify request has been sent;
        // callers check its fields.
        return trade.lastRequest(146, 31);
    }

    @Test
    public void modifySgtThenBackToTheList() throws Exception {
        SGT_TradeBuySell_ModifyOrder list = (SGT_TradeBuySell_ModifyOrder) show(4, 1).findViewById(R.id.order_list_view);
        // market 128 only
        assertTrue(host.runUntil(() -> list.rowItems.size() == 2));
        // the auction order's change flag forbids it
        list.listView.performItemClick(null, 1, 1);
        assertTrue(host.runUntil(() -> dialog("提示") != null));
        assertEquals("该委托记录不允许改单！", message("提示"));
        dialog("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the sell order opens on the SGT sell page in modify mode
        list.listView.performItemClick(null, 0, 0);
        assertTrue(host.runUntil(() -> page() instanceof SGT_TradeBuySell_SellOrder));
        TradeBuySell_SendOrder_Base sell = page();
        assertEquals("000001 11.50 200", sell.codeEdit.getText() + " " + sell.priceEdit.getText() + " " + sell.amountEdit.getText());
        LargeRequestPacket sent = modify(sell, "11.60", "5006");
        // The request carries the order number, the new price and market 128, in fields 10, 22 and
        // 7.
        assertEquals("5006 11.60 128", sent.GetFieldValueStr(10) + " " + sent.GetFieldValueStr(22) + " " + sent.GetFieldValueStr(7));
        // Back: the modify list again, reloaded
        sell.backButton.performClick();
        // Back returns to tradePageIndex 3, and the first reloaded row's price of 11.60 shows that
        // the modify reached the server's data.
        assertTrue(host.runUntil(() -> app.sgtBuySellScreen.tradePageIndex == 3
                && app.sgtBuySellScreen.orderListView.dataRows.size() == 2
                && "11.60".equals(app.sgtBuySellScreen.orderListView.dataRows.get(0).get("委托价格"))));
    }

    @Test
    public void reloadsKeepTheRowsInPlaceAndShowThoseWithinTheTotal() throws Exception {
        SGT_TradeBuySell_ModifyOrder list = (SGT_TradeBuySell_ModifyOrder) show(4, 1).findViewById(R.id.order_list_view);
        assertTrue(host.runUntil(() -> list.rowItems.size() == 2));
        // reloaded without emptying: the two orders (rows 5 and 6 of the reply) keep their rows
        list.sendRequest(0);
        // The reload counts as finished when all adapter items are enabled; the count stays 2
        // because the list was not emptied first.
        assertTrue(host.runUntil(() -> list.listView.getAdapter().areAllItemsEnabled()));
        assertEquals(2, list.rowItems.size());
        // the reply again, as one whose total (field 99) counts 6 of its 7 rows: 5006 alone, shown
        Handler handler = ReflectionHelpers.getField(list, "messageHandler");
        Object reply = ReflectionHelpers.getField(list, "dataResponse");
        list.clearData();
        app.tradeRecordCount = 6;
        // Message 200 with arg1 7 replays the seven-row reply. With tradeRecordCount at 6, only
        // one row, order 5006, falls within the total.
        handler.obtainMessage(200, 7, 0, reply).sendToTarget();
        assertTrue(host.runUntil(() -> list.listView.getCount() == 1));
        assertEquals("5006", list.dataRows.get(0).get("委托编号"));
    }
}
