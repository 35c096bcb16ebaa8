/*
 * Cancels one order in each market's cancel page and checks the confirmation text, the request the
 * trade server gets, and the reloaded list. OrderListTestBase supplies show, which opens a menu
 * entry and tab, along with the dialog, answer and password helpers. The HK page is a
 * TradeBuySell_CancelOrder with its own rows, while the other markets are reached through their
 * HVListView. Each cancel goes out under 146 and 28, with the order number in field 10; for the
 * markets checked through cancelIn, the market number is in field 7.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.trade.ui.bg.BG_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySell_CancelOrder;

/** Cancel, per market: the list of today's orders of the market, tap, confirm, password, cancel, reload. */
@RunWith(RobolectricTestRunner.class)
public class OrderCancelTest extends OrderListTestBase {

    @Test
    public void cancelHk() throws Exception {
        TradeBuySell_CancelOrder list = (TradeBuySell_CancelOrder) show(0, 2).findViewById(R.id.order_list_view);
        // the other markets' orders (5001, 5004-5007) are left out
        assertTrue(host.runUntil(() -> list.listItems.size() == 2));
        assertTrue(host.screen(), host.screen().contains(" 证券名称 委托价格 委托数量 委托状态 委托编号 "));
        assertEquals("5002", list.detailDataList.get(0).get("委托编号"));
        // Row 0, 5002, is a sell order and takes downColor; row 1, 5003, is a buy order and takes
        // upColor. The sell and buy labels in the confirmations below show the sides.
        assertEquals(TradeColors.downColor, list.listItems.get(0).colors.get(0).intValue());
        assertEquals(TradeColors.upColor, list.listItems.get(1).colors.get(0).intValue());
        list.listView.performItemClick(null, 0, 0);
        assertTrue(host.runUntil(() -> dialog("撤单确认") != null));
        // The confirmation lists the order's number, status, code, name, price and quantity, with
        // the price and quantity labelled by side.
        assertTrue(message("撤单确认").contains("委托编号：  5002\n委托状态：  已报\n证券代码：  00700\n"
                + "证券名称：  腾讯控股\n卖出价格：  390.000\n卖出数量：  100 股"));
        // Confirming leads to the trade password dialog, and entering the password sends the
        // cancel.
        assertTrue(answer("撤单确认", () -> dialog("输入交易密码") != null));
        assertTrue(password(() -> host.screen().contains("撤单请求已发送！")));
        assertEquals("5002", trade.lastRequest(146, 28).GetFieldValueStr(10));
        // the reloaded list shows it cancelled
        assertTrue(host.runUntil(() -> "已撤".equals(list.detailDataList.get(0).get("委托状态"))));
        assertEquals(2, list.listItems.size());
        // the other order keeps its own side after the reload
        list.listView.performItemClick(null, 1, 1);
        assertTrue(host.runUntil(() -> message("撤单确认").contains("委托编号：  5003")));
        assertTrue(message("撤单确认").contains("买入价格：  60.000"));
    }

    @Test
    public void detail() throws Exception {
        HVListView list = (HVListView) show(0, 2).findViewById(R.id.listview);
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 2));
        // a long press opens the row's detail: the fields in [f_3003]'s d order
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertTrue(host.runUntil(() -> host.current instanceof TradeDetailActivity));
        assertTrue(host.screen(), host.screen().contains(" 委托详细 委托编号：5003 证券代码：00005 证券名称：汇丰控股 "
                + "委托价格：60.000 委托数量：400 委托状态：已报 "));
    }

    @Test
    public void cancelHgt() throws Exception {
        // Each market call passes the menu entry, the order number, the confirmation lines, and
        // the market number that field 7 must carry.
        cancelIn(1, "5001", "证券代码：  600519\n证券名称：  贵州茅台\n买入价格：  1690.00\n买入数量：  100 股", 12);
    }

    @Test
    public void cancelUs() throws Exception {
        cancelIn(2, "5004", "证券代码：  AAPL\n证券名称：  苹果公司\n买入价格：  188.00\n买入数量：  10 股", 33);
    }

    @Test
    public void cancelB() throws Exception {
        cancelIn(3, "5005", "证券代码：  900901\n证券名称：  云赛B股\n买入价格：  0.510\n买入数量：  1000 股", 3);
    }

    @Test
    public void listsReloadedInPlaceKeepTheirRows() throws Exception {
        // each list's own orders come after other markets' in the reply; a reload that keeps the
        // list writes them over their own rows
        TradeBuySell_CancelOrder hk = (TradeBuySell_CancelOrder) show(0, 2).findViewById(R.id.order_list_view);
        // Each reload reruns the page's own query from position 0 while the list stays up.
        // Afterwards the HK row 1 must still be 5003 and keep its side field.
        reloadInPlace(hk.listView, () -> hk.sendQueryRequest(0), 2);
        assertEquals("5003 1", hk.detailDataList.get(1).get("委托编号") + " " + hk.extendDataList.get(1).get("买卖类别"));
        US_TradeBuySell_CancelOrder us = (US_TradeBuySell_CancelOrder) show(2, 0).findViewById(R.id.order_list_view);
        reloadInPlace(us.listView, () -> us.requestOrders(0), 1);
        BG_TradeBuySell_CancelOrder b = (BG_TradeBuySell_CancelOrder) show(3, 0).findViewById(R.id.order_list_view);
        reloadInPlace(b.listView, () -> b.refresh(0), 1);
    }

    private void reloadInPlace(HVListView list, Runnable reload, int rows) throws InterruptedException {
        // The list must hold its rows before the reload, so that the reload writes over them.
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == rows));
        reload.run();
        // the reply is in once the rows take taps again
        assertTrue(host.runUntil(() -> list.getAdapter().areAllItemsEnabled()));
        // The count after the reply must equal the count before it, so no row was dropped or added
        // twice.
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** The market's list holds its one order; it is cancelled and shows so after the reload. */
    private void cancelIn(int menu, String no, String confirm, int market) throws Exception {
        // Each of these markets' lists is tab 0 of its menu entry and holds a single order.
        HVListView list = (HVListView) show(menu, 0).findViewById(R.id.listview);
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        assertTrue(host.runUntil(() -> dialog("撤单确认") != null));
        assertTrue(message("撤单确认"), message("撤单确认").contains("委托编号：  " + no + "\n委托状态：  已报\n" + confirm));
        assertTrue(answer("撤单确认", () -> dialog("输入交易密码") != null));
        assertTrue(password(() -> host.screen().contains("撤单请求已发送！")));
        assertEquals(no, trade.lastRequest(146, 28).GetFieldValueStr(10));
        // Field 7 carries the market number as text: 12, 33 and 3 for the three markets tested
        // here.
        assertEquals(String.valueOf(market), trade.lastRequest(146, 28).GetFieldValueStr(7));
        // the list is emptied while it reloads
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 1
                && ((TradeListItemView.ItemData) list.getAdapter().getItem(0)).texts.get(3).equals("已撤")));
    }
}
