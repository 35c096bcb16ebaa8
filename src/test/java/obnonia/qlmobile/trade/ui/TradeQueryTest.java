/*
 * These tests sign in to the trade stub through the base class's `login`, then open a query page
 * with `show(5, n)`. Going by the assertions, `n` picks the pages in the order the class comment
 * lists them. Each test reads the page's `rowData` and `itemViews` directly and polls
 * `host.runUntil` until the asynchronous replies have landed. Every row is a map from field number
 * to text, and `row` joins the chosen fields so that one string comparison checks several columns.
 * Field 8 holds the stock code, since `rowOf` finds rows by it.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.gf.hk.R;

/** The query pages (查询: 当日委托, 当日成交, 历史成交, 资金) after trade login. */
@RunWith(RobolectricTestRunner.class)
public class TradeQueryTest extends TradePagesTestBase {

    /**
     * The page is taken as the first child of the activity's content view; any other layout there
     * fails with a ClassCastException.
     */
    private static Layout_Trade_Query page(Activity activity) {
        return (Layout_Trade_Query) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void todaysOrdersAreListedColouredBySide() throws Exception {
        // 10003's seven open orders (trade_data.txt), among them a sell of 00700 and a buy of 00005
        login("10003", "555555");
        Layout_Trade_Query page = page(show(5, 0));
        // Seven is the full count of this account's open orders, so waiting for it makes sure the
        // whole reply has been merged before rows are looked up.
        assertTrue(host.runUntil(() -> page.rowData.size() == 7));
        assertTrue(host.screen().contains(" 当日委托 "));
        // Rows are looked up by code rather than by position, so the test does not depend on the
        // order the stub returns.
        int sell = rowOf(page, "00700");
        int buy = rowOf(page, "00005");
        assertEquals("00700 腾讯控股 卖出 390.000 100", row(page.rowData.get(sell), 8, 9, 34, 22, 21));
        // The first colour of a row's item view follows its side: the sell row gets `downColor`
        // and the buy row gets `upColor`.
        assertEquals(TradeColors.downColor, (int) page.itemViews.get(sell).colors.get(0));
        assertEquals(TradeColors.upColor, (int) page.itemViews.get(buy).colors.get(0));
    }

    /**
     * Scans rows from the top and returns the first whose field 8 equals the code. An absent code
     * fails the test with an AssertionError naming it, not with a -1 index.
     */
    private static int rowOf(Layout_Trade_Query page, String code) {
        for (int i = 0; i < page.rowData.size(); i++) {
            if (code.equals(page.rowData.get(i).get(8))) {
                return i;
            }
        }
        throw new AssertionError(code + " not listed");
    }

    @Test
    public void pastDealsOfTheDaysChosen() throws Exception {
        login("10001", "111111");
        Layout_Trade_Query page = page(show(5, 2));
        // from yesterday to today: today's two deals, their names from the quotes
        assertTrue(host.runUntil(() -> page.rowData.size() == 2 && "腾讯控股".equals(page.rowData.get(0).get(9))));
        // Opening the start-date button raises a DatePickerDialog, which Robolectric records as
        // the latest dialog.
        page.findViewById(R.id.btn_date_start).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        // Moves the start back twelve days, so the range widens from the default two deals to
        // four.
        start.add(Calendar.DAY_OF_MONTH, -12);
        // DatePickerDialog months are zero-based like Calendar's, so the Calendar fields pass
        // straight through.
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the picker to close so the new start date is applied before the query is sent.
        assertTrue(host.runUntil(() -> !picker.isShowing()));
        page.findViewById(R.id.btn_query).performClick();
        assertTrue(host.runUntil(() -> page.rowData.size() == 4));
        // Row 3 is the oldest of the four, read as fields 17, 8, 34, 22, 21 and 28 in that order.
        assertEquals("D1001 00005 买入 57.000 800 45600.00", row(page.rowData.get(3), 17, 8, 34, 22, 21, 28));
    }

    @Test
    public void aReplyPastTheTotalIsShownAndNamed() throws Exception {
        login("10001", "111111");
        Layout_Trade_Query page = page(show(5, 1));
        assertTrue(host.runUntil(() -> page.rowData.size() == 2 && "汇丰控股".equals(page.rowData.get(1).get(9))));
        // today's two deals asked for again, merged from row 1 on (as a scroll meanwhile moves it):
        // the 00700 deal lands there, the other is past the total
        page.sendRequest(0);
        // `startPos` changes after the request is sent but before `runUntil` processes its reply,
        // so the reply is merged from row 1 instead of row 0.
        page.startPos = 1;
        assertTrue(host.runUntil(() -> "00700 腾讯控股".equals(row(page.rowData.get(1), 8, 9))));
    }

    @Test
    public void fundsShowTheHoldingsValue() throws Exception {
        login("10001", "111111");
        // Another page is opened first so that `stockAmounts` is filled before the funds page
        // reads it; index 4 must reach 504500, the holdings value the HKD row shows.
        show(0, 3);
        assertTrue(host.runUntil(() -> app.tradeSessionHelper.stockAmounts.length > 4
                && app.tradeSessionHelper.stockAmounts[4] == 504500));
        Layout_Trade_Query page = page(show(5, 3));
        // Waiting on field 40 of row 1 makes sure the holdings value has been filled in, not just
        // the balance rows.
        assertTrue(host.runUntil(() -> page.rowData.size() == 3 && page.rowData.get(1).get(40) != null));
        // HKD: balance 500000 + holdings 504500; USD: no holdings
        assertEquals("港元 500000.00 504500.000 1004500.000", row(page.rowData.get(1), 30, 35, 40, 39));
        assertEquals("美元 10000.00 0.000 10000.000", row(page.rowData.get(2), 30, 35, 40, 39));
        // Row 0 is the total: 1004500 for HKD plus 10000 for USD gives 1014500. Thousands
        // separators are stripped before comparing.
        assertEquals("合计 1014500.000", row(page.rowData.get(0), 30, 39).replace(",", ""));
    }

    @Test
    public void fundsCountEachHoldingOnceAfterASecondPage() throws Exception {
        login("10001", "111111");
        Layout_Trade_Keep_Stock_HK list = holdings();
        // A page size of 1 forces the holdings into two requests, so the second page must add to
        // the totals rather than replace or double them.
        list.pageSize = 1;
        list.sendRequest(1);
        // After the first page, index 4 holds only the first holding's 380200.
        assertTrue(host.runUntil(() -> list.displayRows.size() == 1 && app.tradeSessionHelper.stockAmounts[4] == 380200));
        // scrolled to the end of the one row: the second page
        list.scrollListener.onScroll(list.listView, 0, 1, 1);
        // Scroll state 0 is idle; reporting it after a scroll that shows the last of one row
        // triggers the request for the next page.
        list.scrollListener.onScrollStateChanged(list.listView, 0);
        assertTrue(host.runUntil(() -> list.displayRows.size() == 2 && "124300.000".equals(list.displayRows.get(1).get("市值"))));
        Layout_Trade_Query page = page(show(5, 3));
        assertTrue(host.runUntil(() -> page.rowData.size() == 3 && page.rowData.get(1).get(40) != null));
        // 380200 from the first page plus 124300 from the second gives 504500, each holding
        // counted once.
        assertEquals("港元 504500.000", row(page.rowData.get(1), 30, 40));
    }

    @Test
    public void lostConnectionGoesBackToTheTradeLogin() throws Exception {
        login("10001", "111111");
        Layout_Trade_Query page = page(show(5, 0));
        // Waits out the page's own first query so the disconnect is not mixed into a pending
        // reply.
        assertTrue(host.runUntil(() -> !page.loading));
        trade.stop();
        assertTrue(host.runUntil(() -> dialog("连接断开") != null));
        dialog("连接断开").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering the disconnect dialog must put the login screen in the main tab.
        assertTrue(host.runUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof TradeLoginActivity));
    }

    /**
     * Joins the fields in the given order, separated by single spaces. An absent field appends
     * "null", which makes the comparison fail visibly instead of throwing.
     */
    private static String row(Map<Integer, String> row, int... fields) {
        StringBuilder out = new StringBuilder();
        for (int field : fields) {
            out.append(out.length() == 0 ? "" : " ").append(row.get(field));
        }
        return out.toString();
    }
}
