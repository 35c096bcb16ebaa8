package obnonia.qlmobile.trade.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.protocol.LargeRequestPacket;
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

    /**
     * Takes the session from the [41][1] login reply: its first row holds 1 fund account (the
     * session account), 2 branch, 4 branch name, 16 session id, 148 account id, 9 client name,
     * 60 password-change notice, 61 verification asked, 62 password change asked, 63 risk
     * confirm mode; each further row a shareholder account: 7 market, 5 account, 1 fund account.
     */
    public void fill(LargeRequestPacket reply) {
        reply.moveToFirst();
        sessionAccount = fundAccount = reply.GetFieldValueStr(1);
        sessionBranch = branchCode = reply.GetFieldValueStr(2);
        branchName = reply.GetFieldValueStr(4);
        sessionType = reply.GetFieldValueStr(16);
        accountId = reply.GetFieldValueStr(148);
        clientName = reply.GetFieldValueStr(9);
        passwordChangeNotice = reply.GetFieldValueStr(60);
        verifyType = reply.GetFieldValueStr(61);
        changePasswordPending = number(reply.GetFieldValueStr(62));
        riskConfirmMode = number(reply.GetFieldValueStr(63));
        stockEntries.clear();
        shareholderAccounts.clear();
        while (reply.moveToNext()) {
            StockEntry entry = new StockEntry();
            entry.shareholderAccount = reply.GetFieldValueStr(5);
            entry.fundAccount = reply.GetFieldValueStr(1);
            stockEntries.add(entry);
            shareholderAccounts.put(number(reply.GetFieldValueStr(7)), entry.shareholderAccount);
        }
        reply.moveToFirst();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The shareholder account for a market code (9 = HK), or "" when the client has none. */
    public String getShareholderAccount(int market) {
        String account = shareholderAccounts.get(market);
        return account == null ? "" : account;
    }
}
