/*
 * Holds one logged-in trade session, filled from server replies and read by the request builders
 * and trade screens. fill() takes the login reply; until it runs, the request builders send the
 * empty strings these fields start with, and getShareholderAccount() answers from the map fill()
 * builds. fillHoldings() and fillFunds() each rebuild their list from a query reply.
 * fillHoldings() also grows stockAmounts so every holding's currency slot exists, and refresh()
 * zeroes those sums before the holdings page adds them up again.
 */
package obnonia.qlmobile.trade.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.protocol.LargeRequestPacket;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.trade.request.TradeAccount.StockEntry;

/**
 * The logged-in trade session (QLMobile.tradeSessionHelper): what every trade request sends to
 * say whose session it is, and the shareholder accounts of the logged-in client.
 */
public class TradeSessionHelper {
    /** Session account, sent as field 1 of the [146] requests. */
    public String sessionAccount = "";
    /** Branch, sent as field 2. */
    public String sessionBranch = "";
    /** Session type, sent as field 16 (field 29 of the [3][0] request). */
    public String sessionType = "";
    /** The shareholder accounts with the fund account each belongs to. */
    public List<StockEntry> stockEntries = new ArrayList<StockEntry>();
    /** Shareholder account by market code, filled from the login reply. */
    final Map<Integer, String> shareholderAccounts = new HashMap<Integer, String>();
    /** The account typed in at trade login, and the trade password of the session. */
    public String account = "";
    public String password = "";
    /** A password changed during the session; cleared at login. */
    public String newPassword = "";
    /** 1 when the login reply asks for a password change; the settings screen then opens it. */
    public int changePasswordPending;
    /** The login reply's text to show before the password change, "" for none. */
    public String passwordChangeNotice = "";
    /** Two-step verification the login reply asks for: "" or "0" none, else steps 16 to 18 first. */
    public String verifyType = "";
    /** 0: orders go without a trade password check, so the login's risk dialog hides that choice. */
    public int riskConfirmMode;
    /** The client's details from the login reply, shown by LoginInfoQuery. */
    public String accountId = "";
    public String branchCode = "";
    public String branchName = "";
    public String fundAccount = "";
    public String clientName = "";
    /** The holdings of the last holdings page ([146][10] reply), in its order. */
    public List<HoldingInfo.Item> stockList = new ArrayList<HoldingInfo.Item>();
    /**
     * The market value of the holdings per currency (the slot is the currency type, field 6), at
     * the quote push's prices: the holdings page adds it up after refresh(), the funds page shows it.
     */
    public double[] stockAmounts = new double[0];
    /** The account's money per currency, from the funds reply ([146][11]); index -1 is its total line. */
    public List<PositionItem> positions = new ArrayList<PositionItem>();

    /** A currency of the account: code (15), slot in stockAmounts (6), balance (35), frozen (33), owed (36). */
    public static class PositionItem {
        public String code;
        public int index;
        public String cost;
        public String fee;
        public String profit;
    }

    /**
     * Takes the session from the [41][1] login reply: its first row holds 1 fund account (the
     * session account), 2 branch, 4 branch name, 16 session id, 148 account id, 9 client name,
     * 60 password-change notice, 61 verification asked, 62 password change asked, 63 risk
     * confirm mode; each further row a shareholder account: 7 market, 5 account, 1 fund account.
     */
    public void fill(LargeRequestPacket reply) {
        // The first row is the client's own; the loop below reads the later rows with
        // moveToNext(), so the cursor must start here.
        reply.moveToFirst();
        // Chained assignment: field 1 is both the session account sent with requests and the fund
        // account shown to the client; field 2 is likewise both on the next line.
        sessionAccount = fundAccount = reply.GetFieldValueStr(1);
        sessionBranch = branchCode = reply.GetFieldValueStr(2);
        branchName = reply.GetFieldValueStr(4);
        sessionType = reply.GetFieldValueStr(16);
        accountId = reply.GetFieldValueStr(148);
        clientName = reply.GetFieldValueStr(9);
        passwordChangeNotice = reply.GetFieldValueStr(60);
        verifyType = reply.GetFieldValueStr(61);
        // Fields 62 and 63 come as text; number() turns a missing or non-numeric value into 0, so
        // a reply without them gives no pending change and mode 0.
        changePasswordPending = number(reply.GetFieldValueStr(62));
        riskConfirmMode = number(reply.GetFieldValueStr(63));
        // Both are emptied first, so a second login keeps none of the previous client's accounts.
        stockEntries.clear();
        shareholderAccounts.clear();
        while (reply.moveToNext()) {
            StockEntry entry = new StockEntry();
            entry.shareholderAccount = reply.GetFieldValueStr(5);
            entry.fundAccount = reply.GetFieldValueStr(1);
            stockEntries.add(entry);
            // A market code that isn't a number is stored under key 0; when two rows share a
            // market, the later row's account wins in the map, while stockEntries keeps both.
            shareholderAccounts.put(number(reply.GetFieldValueStr(7)), entry.shareholderAccount);
        }
        // Rewinds the reply so the next reader starts at the first row again.
        reply.moveToFirst();
    }

    /** Takes the holdings of a [146][10] reply: 49 latest and 23 cost price, 22 quantity, 6 currency type. */
    public void fillHoldings(ResponseData reply) {
        stockList.clear();
        for (int row = 0; row < reply.getRowCount(); row++) {
            reply.moveTo(row);
            HoldingInfo.Item item = new HoldingInfo.Item();
            item.lastPrice = reply.getString(49);
            item.costPrice = reply.getString(23);
            item.marketValue = reply.getLong(22);
            // An empty field 6 gives -1, which never grows stockAmounts.
            item.stockIndex = reply.getString(6).isEmpty() ? -1 : reply.getInt(6);
            // Grows the array to cover the slot, keeping earlier sums and adding zeros: with
            // length 2 and slot 4 it becomes length 5. It never shrinks.
            if (item.stockIndex >= stockAmounts.length) {
                stockAmounts = Arrays.copyOf(stockAmounts, item.stockIndex + 1);
            }
            stockList.add(item);
        }
        // Leaves the reply on its first row for whoever reads it next.
        reply.first();
    }

    /** Takes the currencies of a funds reply ([146][11]): a row each, the total line's 6 is -1. */
    public void fillFunds(ResponseData reply) {
        // Rebuilt whole on each reply; a reply of zero rows leaves it empty.
        positions.clear();
        for (int row = 0; row < reply.getRowCount(); row++) {
            reply.moveTo(row);
            PositionItem position = new PositionItem();
            position.code = reply.getString(15);
            position.index = reply.getInt(6);
            position.cost = reply.getString(35);
            position.fee = reply.getString(33);
            position.profit = reply.getString(36);
            positions.add(position);
        }
        reply.first();
    }

    /** Starts the holdings' market values anew (all currencies 0), before the holdings page adds them up. */
    public void refresh() {
        // Only zeroes the slots; the array keeps its length, so slots made by fillHoldings() stay.
        Arrays.fill(stockAmounts, 0);
    }

    /**
     * Parses a decimal integer and gives 0 for text that isn't one, such as "" or "1a".
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The shareholder account for a market code (9 = HK), or "" when the client has none. */
    public String getShareholderAccount(int market) {
        // A market absent from the login reply has no map entry, so the null becomes "".
        String account = shareholderAccounts.get(market);
        return account == null ? "" : account;
    }
}
